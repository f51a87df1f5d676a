/*
 * Shows a splash dialog over the main activity at startup, later dismisses it and tells the
 * JavaScript side the splash has ended. showSplashScreen reads the active campaign from shared
 * preferences. With a campaign it builds the dynamic layout, colours it and enqueues Coil image
 * loads by asset position. Without one, or when the campaign setup throws on the calling thread,
 * it shows the plain launch layout. Each path starts a background thread that sleeps for the
 * display time, sets delayElapsed when activityRef is set, asks the UI thread to call
 * scheduleDismiss when hideWhenReady allows, and then sends the JS event. The static fields are
 * state shared by these threads, the Timer task in scheduleDismiss and DismissIfDelayElapsed.
 */
package com.lornetra.DynamicSplashScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import coil3.BitmapImage;
import coil3.DrawableImage;
import coil3.Image;
import coil3.ImageLoader;
import coil3.SingletonImageLoader;
import coil3.request.ImageRequest;
import coil3.target.ImageViewTarget;
import coil3.target.Target;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lornetra.MainActivity;
import com.lornetra.R;
import com.lornetra.Utils;
import com.lornetra.models.CampaignDataModel;
import com.lornetra.models.SplashScreenAssetModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DynamicSplashScreen {

  /**
   * The dialog currently built. It is null before the first show and again after the
   * scheduleDismiss task has dismissed it.
   */
  public static Dialog splashDialog;
  /**
   * Name of the campaign last read. It is set only when a campaign model was found.
   */
  public static String campaignId;
  /**
   * Weak handle to the owning activity, so the sleeper threads can reach it without keeping it
   * reachable. A collected activity makes get() return null, and isActivityUsable rejects null.
   */
  public static WeakReference activityRef;
  /**
   * Becomes true when a sleeper thread's wait ends or when building the dialog throws.
   * DismissIfDelayElapsed dismisses only once it is true.
   */
  public static boolean delayElapsed;
  /**
   * While false, the sleeper's UI callback leaves a still-usable dialog showing after the delay.
   */
  public static boolean hideWhenReady = false;

  /**
   * Reads the campaign on the calling thread. All dialog and view work is posted with
   * runOnUiThread.
   */
  public static void showSplashScreen(MainActivity mainActivity) {
    try {
      if (!isActivityUsable(mainActivity)) {
        Timber.tag("SplashScreen").w("[SPLASH] showSplashScreen: activity not active, aborting");
        return;
      }
      ActiveCampaign activeCampaign = new ActiveCampaign();
      // The finishing state is checked again right before opening the preferences that both
      // campaign readers use.
      if (!mainActivity.isFinishing()) {
        activeCampaign.preferences = mainActivity.getSharedPreferences(
          "Zepto", Context.MODE_PRIVATE
        );
      }

      // The stored splash screen config version decides how the campaign is read
      CampaignDataModel activeCampaignModel = null;
      // Any exception while reading is reported and leaves the model null, which selects the plain
      // launch layout below.
      try {
        SharedPreferences prefs = activeCampaign.preferences;
        if (prefs == null) {
          Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaign: SharedPreferences not available");
        } else if ("2".equals(prefs.getString("splashScreen_version", null))) {
          activeCampaignModel = activeCampaign.getActiveCampaignFromFlatKeys();
        } else {
          activeCampaignModel = activeCampaign.getActiveCampaignFromJson();
        }
      } catch (Exception error) {
        Utils.reportException(error);
      }

      // Copied into a final local so the UI-thread runnable can capture it.
      final CampaignDataModel dataModel = activeCampaignModel;
      if (dataModel != null) {
        campaignId = dataModel.getName();
        if (!isActivityUsable(mainActivity)) {
          return;
        }
        // Stored before posting, so the sleeper thread started inside the runnable can find the
        // activity.
        activityRef = new WeakReference(mainActivity);
        mainActivity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              // The runnable runs later on the UI thread, so usability is checked again there. On
              // failure no dialog is built and delayElapsed is left as it was.
              if (!isActivityUsable(mainActivity)) {
                reportException(new Throwable("showDefaultSplashScreen: activity is null"));
                return;
              }
              try {
                // Assigning the static field lets scheduleDismiss and DismissIfDelayElapsed reach
                // this dialog.
                splashDialog = new Dialog(mainActivity, R.style.SplashScreen_SplashTheme);
                splashDialog.setContentView(R.layout.dynamic_launch_screen);
                if (splashDialog == null) {
                  delayElapsed = true;
                  reportException(new Throwable("showDefaultSplashScreen: mSplashDialog is null"));
                  return;
                }
                try {
                  // The same backgroundImage view gets this colour and any BACKGROUND_IMAGE
                  // drawable below. A loaded image therefore replaces the colour as the view's
                  // background.
                  RelativeLayout splashWrapper = (RelativeLayout) splashDialog.findViewById(R.id.backgroundImage);
                  String backgroundColor = dataModel.getBackgroundColor();
                  if (backgroundColor != null) {
                    // Accepts exactly 3 or 6 hex digits with an optional leading #, e.g.
                    // "#1A2B3C". Strings that fail the pattern leave the theme background.
                    // Exceptions from parsing are reported by the catch below.
                    Pattern colorPattern = Pattern.compile("^#?([0-9A-Fa-f]{3}|[0-9A-Fa-f]{6})$");
                    Matcher colorMatch = colorPattern.matcher(backgroundColor);
                    boolean validColor = colorMatch.matches();
                    if (validColor) {
                      splashWrapper.setBackgroundColor(Color.parseColor(backgroundColor));
                    }
                  }
                } catch (Exception error) {
                  reportException(error);
                }

                // A non-positive duration, or a getter that throws, becomes 800 ms. For example, a
                // duration of 0 keeps the splash for 800 ms before the sleeper wakes.
                long duration;
                try {
                  duration = dataModel.getDuration();
                  if (duration <= 0) {
                    duration = 800;
                  }
                } catch (Exception error) {
                  duration = 800;
                  reportException(error);
                }

                // Shown before any image request is enqueued, so the colour appears first and each
                // image fills in when its asynchronous load completes.
                if (!splashDialog.isShowing()) {
                  splashDialog.show();
                }

                try {
                  // Coil's shared loader. Each enqueue returns at once, so this UI-thread runnable
                  // does not wait for the files to be decoded.
                  ImageLoader imageLoader = SingletonImageLoader.get(mainActivity);
                  List<SplashScreenAssetModel> imageAssets = dataModel.getImageAssets();
                  for (int n = 0; n < imageAssets.size(); n++) {
                    SplashScreenAssetModel imageAsset = imageAssets.get(n);
                    String assetPosition = imageAsset.getSplashScreenImageAssetPosition();
                    // valueOf throws for a null or unknown position name. That jumps to the catch
                    // below and skips the remaining assets, while loads already enqueued still
                    // run.
                    ActiveCampaign.AssetPositions assetPositionEnum = ActiveCampaign.AssetPositions.valueOf(assetPosition);
                    switch (assetPositionEnum) {
                      case BACKGROUND_IMAGE:
                        RelativeLayout relativeLayout = (RelativeLayout) splashDialog.findViewById(
                          R.id.backgroundImage
                        );
                        // A RelativeLayout is not an ImageView, so backgrounds go through the
                        // custom target in enqueueBackgroundImageLoad.
                        enqueueBackgroundImageLoad(
                          mainActivity,
                          imageLoader,
                          imageAsset.getLocalPath(),
                          relativeLayout,
                          assetPosition
                        );
                        break;
                      case TOP_IMAGE:
                        ImageView topAlignedImage = (ImageView) splashDialog.findViewById(
                          R.id.top_aligned_image
                        );
                        // System display metrics give the full screen width used for the image
                        // box.
                        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                        int width = metrics.widthPixels;
                        // Casting to float before dividing keeps the fractional ratio. Height fits
                        // the asset's ratio to full screen width: a 1080 px screen and a 1200x600
                        // asset give a ratio of 2.0 and a height of 540 px. A zero asset height
                        // gives an infinite ratio and a height of 0.
                        float imageAspectRatio = (float) imageAsset.getWidth() / imageAsset.getHeight();
                        float imageWidth = (float) width;
                        int height = (int) (imageWidth / imageAspectRatio);
                        RelativeLayout.LayoutParams topAlignedLayoutParams = new RelativeLayout.LayoutParams(
                          width,
                          height
                        );
                        // No placement rules are added, so the image sits at the RelativeLayout's
                        // default top-left position.
                        topAlignedImage.setLayoutParams(topAlignedLayoutParams);
                        loadImageFile(
                          mainActivity,
                          imageLoader,
                          imageAsset.getLocalPath(),
                          topAlignedImage
                        );
                        break;
                      case CENTER_IMAGE:
                        ImageView centerAlignedImage = (ImageView) splashDialog.findViewById(
                          R.id.center_aligned_image
                        );
                        DisplayMetrics metrics2 = Resources.getSystem().getDisplayMetrics();
                        int width2 = metrics2.widthPixels;
                        float imageAspectRatio2 = (float) imageAsset.getWidth() / imageAsset.getHeight();
                        float imageWidth2 = (float) width2;
                        int height2 = (int) (imageWidth2 / imageAspectRatio2);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                          width2,
                          height2
                        );
                        // Centred on both axes. CENTER_CROP fills the computed box, cropping when
                        // the decoded image's ratio differs from the stated width and height.
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        centerAlignedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                        centerAlignedImage.setLayoutParams(layoutParams);
                        loadImageFile(
                          mainActivity,
                          imageLoader,
                          imageAsset.getLocalPath(),
                          centerAlignedImage
                        );
                        break;
                      case BOTTOM_IMAGE:
                        ImageView bottomAlignedImage = (ImageView) splashDialog.findViewById(
                          R.id.bottom_aligned_image
                        );
                        DisplayMetrics metrics3 = Resources.getSystem().getDisplayMetrics();
                        int width3 = metrics3.widthPixels;
                        float imageAspectRatio3 = (float) imageAsset.getWidth() / imageAsset.getHeight();
                        float imageWidth3 = (float) width3;
                        int height3 = (int) (imageWidth3 / imageAspectRatio3);
                        RelativeLayout.LayoutParams bottomAlignedLayoutParams = new RelativeLayout.LayoutParams(
                          width3,
                          height3
                        );
                        bottomAlignedLayoutParams.width =
                          Resources.getSystem().getDisplayMetrics().widthPixels;
                        // -1 is the value of RelativeLayout.TRUE. It pins the image's bottom edge
                        // to the bottom of its parent.
                        bottomAlignedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        bottomAlignedImage.setLayoutParams(bottomAlignedLayoutParams);
                        loadImageFile(
                          mainActivity,
                          imageLoader,
                          imageAsset.getLocalPath(),
                          bottomAlignedImage
                        );
                        break;
                    }
                  }
                } catch (Exception error) {
                  // A failure here leaves the dialog showing without the remaining images. The
                  // timer thread below is still started.
                  Timber.tag("SplashScreen").w(
                    "[SPLASH] showDynamicSplashScreen: error enqueuing image loads - %s",
                    error.getMessage()
                  );
                  reportException(error);
                }

                // Keep the splash for the campaign duration, then try to hide it and notify JS
                long finalDuration = duration;
                // The wait runs on a plain thread so the UI thread is not blocked. An interrupt
                // only cuts the wait short and is reported.
                new Thread(
                  new Runnable() {
                    @Override
                    public void run() {
                      try {
                        Thread.sleep(finalDuration);
                      } catch (InterruptedException error) {
                        reportException(error);
                      }
                      // When activityRef is null, delayElapsed is not set and no dismiss is
                      // posted, but the JS event below is still sent.
                      if (activityRef != null) {
                        delayElapsed = true;
                        // get() returns null once the activity has been collected, and
                        // isActivityUsable then skips the UI post.
                        Activity activity = (Activity) activityRef.get();
                        if (isActivityUsable(activity)) {
                          activity.runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                // Skips the work when scheduleDismiss has already cleared the
                                // field or the dialog is no longer showing.
                                if (
                                  splashDialog != null &&
                                  splashDialog.isShowing()
                                ) {
                                  // The activity may start finishing between the post and this
                                  // run. The dialog is then dismissed regardless of hideWhenReady.
                                  if (!isActivityUsable(activity)) {
                                    scheduleDismiss();
                                    return;
                                  }
                                  // isActivityUsable checks only finishing, so destroyed
                                  // activities are excluded here separately.
                                  boolean finishing = activity.isDestroyed();
                                  if (
                                    isActivityUsable(activity) &&
                                    !finishing &&
                                    hideWhenReady
                                  ) {
                                    scheduleDismiss();
                                  }
                                }
                              }
                            }
                          );
                        }
                      }
                      // Sent once the wait ends, whether or not the dialog was dismissed. The
                      // Application must implement ReactApplication, or this cast throws and ends
                      // the thread.
                      sendEventToJs((ReactApplication) mainActivity.getApplication());
                    }
                  }
                ).start();
              } catch (Exception error) {
                // A failure while building or showing marks the delay as elapsed, which lets
                // DismissIfDelayElapsed dismiss a dialog that did get shown.
                delayElapsed = true;
                reportException(error);
              }
            }
          }
        );
      } else {
        // No campaign: the same flow with the plain launch_screen layout and a fixed display time.
        if (!isActivityUsable(mainActivity)) {
          return;
        }
        activityRef = new WeakReference(mainActivity);
        mainActivity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              if (!isActivityUsable(mainActivity)) {
                reportException(new Throwable("showDefaultSplashScreen: activity is null"));
                return;
              }
              try {
                splashDialog = new Dialog(mainActivity, R.style.SplashScreen_SplashTheme);
                splashDialog.setContentView(R.layout.launch_screen);
                if (splashDialog == null) {
                  delayElapsed = true;
                  reportException(new Throwable("showDefaultSplashScreen: mSplashDialog is null"));
                  return;
                }
                // Here the sleeper starts before show(). show() runs right after on this UI-thread
                // runnable, well inside the 1000 ms wait.
                new Thread(
                  new Runnable() {
                    @Override
                    public void run() {
                      try {
                        // Fixed 1000 ms display time for the plain layout.
                        Thread.sleep(1000L);
                      } catch (InterruptedException error) {
                        reportException(error);
                      }
                      if (activityRef != null) {
                        delayElapsed = true;
                        Activity activity = (Activity) activityRef.get();
                        if (isActivityUsable(activity)) {
                          activity.runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                if (splashDialog != null && splashDialog.isShowing()) {
                                  if (!isActivityUsable(activity)) {
                                    scheduleDismiss();
                                    return;
                                  }
                                  boolean finishing = activity.isDestroyed();
                                  if (isActivityUsable(activity) && !finishing && hideWhenReady) {
                                    scheduleDismiss();
                                  }
                                }
                              }
                            }
                          );
                        }
                      }
                      sendEventToJs((ReactApplication) mainActivity.getApplication());
                    }
                  }
                ).start();

                if (!splashDialog.isShowing()) {
                  splashDialog.show();
                }
              } catch (Exception error) {
                delayElapsed = true;
                reportException(error);
              }
            }
          }
        );
      }
    } catch (Exception error) {
      // Only exceptions thrown on the calling thread land here; failures inside the posted
      // runnables are caught there. The plain layout is shown as a fallback.
      Timber.tag("SplashScreen").w(
        "[SPLASH] showSplashScreen: exception, falling back to default - %s",
        error.getMessage()
      );
      // The fallback runs only for a usable activity. The original error is reported in both
      // cases.
      if (isActivityUsable(mainActivity)) {
        activityRef = new WeakReference(mainActivity);
        mainActivity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              if (!isActivityUsable(mainActivity)) {
                reportException(new Throwable("showDefaultSplashScreen: activity is null"));
                return;
              }
              try {
                splashDialog = new Dialog(mainActivity, R.style.SplashScreen_SplashTheme);
                splashDialog.setContentView(R.layout.launch_screen);
                if (splashDialog == null) {
                  delayElapsed = true;
                  reportException(new Throwable("showDefaultSplashScreen: mSplashDialog is null"));
                  return;
                }

                new Thread(
                  new Runnable() {
                    @Override
                    public void run() {
                      try {
                        Thread.sleep(1000L);
                      } catch (InterruptedException err) {
                        reportException(err);
                      }
                      if (activityRef != null) {
                        delayElapsed = true;
                        Activity activity = (Activity) activityRef.get();
                        if (isActivityUsable(activity)) {
                          activity.runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                if (splashDialog != null && splashDialog.isShowing()) {
                                  if (!isActivityUsable(activity)) {
                                    scheduleDismiss();
                                    return;
                                  }
                                  boolean finishing = activity.isDestroyed();
                                  if (isActivityUsable(activity) && !finishing && hideWhenReady) {
                                    scheduleDismiss();
                                  }
                                }
                              }
                            }
                          );
                        }
                      }
                      sendEventToJs((ReactApplication) mainActivity.getApplication());
                    }
                  }
                )
                  .start();

                if (!splashDialog.isShowing()) {
                  splashDialog.show();
                }
              } catch (Exception err) {
                delayElapsed = true;
                reportException(err);
              }
            }
          }
        );
      }
      reportException(error);
    }
  }

  /**
   * Decodes the file at imagePath into imageView asynchronously. A null imagePath makes new File
   * throw NullPointerException, which the caller's try reports.
   */
  public static void loadImageFile(
    MainActivity activity,
    ImageLoader imageLoader,
    String imagePath,
    final ImageView imageView
  ) {
    ImageRequest imageRequest = new ImageRequest.Builder(activity)
      .data(new File(imagePath))
      .target(new ImageViewTarget(imageView))
      .build();
    imageLoader.enqueue(imageRequest);
  }

  /**
   * Emits SPLASH_SCREEN_ANIMATION_END_FROM_NATIVE with an empty payload, at once if a React
   * context exists or else when one is initialized. The host must be a ReactHostImpl for the casts
   * to succeed.
   */
  public static void sendEventToJs(ReactApplication reactApplication) {
    if (reactApplication.getReactHost() == null) {
      Timber.tag("SplashScreen").w("[SPLASH] sendEventToJS: ReactHost not available");
      return;
    }
    final ReactContext existingContext = ((ReactHostImpl) reactApplication.getReactHost()).getCurrentReactContext();
    if (existingContext != null) {
      Utils.emitJsEvent(existingContext, "SPLASH_SCREEN_ANIMATION_END_FROM_NATIVE", "");
    } else {
      // React context not ready yet: send the event once it is initialized
      final ReactHost reactHost = reactApplication.getReactHost();
      ((ReactHostImpl) reactHost).addReactInstanceEventListener(new ReactInstanceEventListener() {
        @Override
        public final void onReactContextInitialized(ReactContext reactApplication) {
          Utils.emitJsEvent(reactApplication, "SPLASH_SCREEN_ANIMATION_END_FROM_NATIVE", "");
        }
      });
    }
  }

  /**
   * Dismisses on a Timer thread after 100 ms rather than at once. Repeated calls each create a
   * Timer, and the null check inside the task lets only the first task that runs dismiss.
   */
  public static void scheduleDismiss() {
    if (splashDialog == null) {
      return;
    }
    Timer timer = new Timer();
    timer.schedule(
      new TimerTask() {
        @Override
        public void run() {
          try {
            // Clearing the field after dismiss marks the splash as gone for every other
            // splashDialog check in these classes.
            if (splashDialog != null) {
              splashDialog.dismiss();
              splashDialog = null;
            }
          } catch (Exception error) {
            // On failure the field still holds the dialog, and delayElapsed is set so a later
            // DismissIfDelayElapsed run can try again.
            delayElapsed = true;
            reportException(error);
          }
        }
      },
      100
    );
  }

  /**
   * Null-safe check used before touching the activity. It does not cover destroyed activities,
   * which callers test separately.
   */
  public static boolean isActivityUsable(Activity activity) {
    return activity != null && !activity.isFinishing();
  }

  /**
   * Best-effort reporting: a null Crashlytics instance is skipped, and exceptions while recording
   * are swallowed instead of reaching the caller.
   */
  public static void reportException(Throwable throwable) {
    try {
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      if (crashlytics != null) {
        crashlytics.recordException(throwable);
      }
    } catch (Exception ignored) {}
  }

  /**
   * Coil's ImageViewTarget needs an ImageView, so a custom Target turns the result into a Drawable
   * for the layout's background.
   */
  private static void enqueueBackgroundImageLoad(
    MainActivity activity,
    ImageLoader imageLoader,
    String imagePath,
    RelativeLayout target,
    String assetPosition
  ) {
    ImageRequest request = new ImageRequest.Builder(activity)
      .data(new File(imagePath))
      .target(new Target() {
        @Override
        public void onStart(Image placeholder) {
        }

        @Override
        public void onSuccess(Image result) {
          // Coil can return a drawable-backed or a bitmap-backed image. Bitmaps are wrapped with
          // the activity's resources so the drawable takes the display density.
          Drawable drawable = null;
          if (result instanceof DrawableImage) {
            drawable = ((DrawableImage) result).getDrawable();
          } else if (result instanceof BitmapImage) {
            drawable = new BitmapDrawable(activity.getResources(), ((BitmapImage) result).getBitmap());
          }

          // Any other Image type leaves the existing background unchanged.
          if (drawable == null) {
            Timber.tag("SplashScreen").w(
              "[SPLASH] enqueueBackgroundImageLoad: unrecognised image type for %s",
              assetPosition
            );
            return;
          }

          target.setBackground(drawable);
        }

        @Override
        public void onError(Image error) {
          Timber.tag("SplashScreen").w(
            "[SPLASH] enqueueBackgroundImageLoad: load failed for %s",
            assetPosition
          );
        }
      })
      .build();
    imageLoader.enqueue(request);
  }
}
