package android.databinding;

/**
 * The app's binder mapper, as the data binding compiler generates it, reduced to what the
 * library reads here: the app's minimum SDK. The one binding of the app (DashboardItemBinding)
 * is inflated directly, so no layout is looked up through this class.
 */
class DataBinderMapper {
	/**
	 * A compile-time constant, so code that reads it compiles the value in and must be rebuilt
	 * when it changes.
	 */
	final static int TARGET_MIN_SDK = 16;
}
