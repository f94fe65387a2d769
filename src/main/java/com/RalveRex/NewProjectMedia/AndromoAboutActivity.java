package com.RalveRex.NewProjectMedia;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity {
  protected Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Status bar colouring needs API 21 or later; on older versions the bar keeps its default
    // look.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      // This flag must be set before the colour given to setStatusBarColor is drawn; the colour
      // comes from the theme's colorPrimaryDark attribute.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ThemeUtils.resolveColor(this, R.attr.colorPrimaryDark));
    }

    // The layout must be set before the findViewById calls below, or every lookup returns null.
    setContentView(R.layout.about_layout);

    // find the toolbar layout, and set it as the activity's action bar.
    toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    } else {
      Log.e("AndromoAboutActivity", "Could not find toolbar in layout.");
    }

    // This can be null if no toolbar was set and the theme supplies no action bar; the title and
    // up button are then skipped.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.show();
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      // The app name is inserted into the title format string.
      actionBar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
    }

    TextView textView;
    textView = findViewById(R.id.app_version);
    if (textView != null) {
      // Html.fromHtml renders any markup in the formatted string, so tags in the resource show as
      // styling rather than text.
      textView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, ActivityNavigator.getVersionName(this))));
    }
    textView = findViewById(R.id.app_developer);
    if (textView != null) {
      textView.setText(
          Html.fromHtml(
              getString(R.string.about_dialog_developed_by,
                  "<b>dev</b>")));
      textView.setVisibility(View.VISIBLE);
    }
    textView = findViewById(R.id.build_version);
    if (textView != null) {
      textView.setText(getString(R.string.about_dialog_build_version, "5.3.16/2.0"));
    }
    textView = findViewById(R.id.copyright);
    if (textView != null) {
      textView.setText(getString(R.string.about_dialog_copyright, "2020"));
    }
    View analyticsNotice = findViewById(R.id.analytics_notice);
    if (analyticsNotice != null) {
      // The notice stays visible only while analytics is enabled and is collapsed with GONE
      // otherwise, so it takes no space.
      analyticsNotice.setVisibility(AnalyticsUtils.isAnalyticsEnabled() ? View.VISIBLE : View.GONE);
    }

    View aboutSeparator = findViewById(R.id.about_separator);
    if (aboutSeparator != null) aboutSeparator.setVisibility(View.VISIBLE);

    // The branding sections and the custom text are hidden whenever the layout contains them.
    View aboutAndromo = findViewById(R.id.about_andromo);
    if (aboutAndromo != null) aboutAndromo.setVisibility(View.GONE);

    View andromoLogo = findViewById(R.id.andromo_logo);
    if (andromoLogo != null) andromoLogo.setVisibility(View.GONE);

    View andromoBanner = findViewById(R.id.andromo_banner);
    if (andromoBanner != null) andromoBanner.setVisibility(View.GONE);

    textView = findViewById(R.id.custom_text);
    if (textView != null) textView.setVisibility(View.GONE);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    // android.R.id.home is the up arrow enabled in onCreate. The activity finishes, and the event
    // still goes to super, whose result is returned.
    if (id == android.R.id.home)
    {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    String aboutPage = "About " + getString(R.string.app_name);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
