/*
 * Static one-line wrappers around platform setters and one Material BottomAppBar, each applying
 * either a fixed value or the value the caller passes: ImageDecoder allocator and memory policy,
 * accessibility headings, CursorWindow creation, JobInfo builder options, the music stream's
 * minimum volume, outline shadow colors and display cutout mode. Being abstract with only static
 * members, the class is used without creating instances.
 */
package androidx.webkit.internal;

import android.app.job.JobInfo;
import android.database.CursorWindow;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.media.AudioManager;
import android.net.NetworkRequest;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.bottomappbar.BottomAppBar;

public abstract class ApiFeatureHelper {
	public static void checkImageSource(Object source){
		// The cast is the whole check: a source that is not an ImageDecoder.Source throws
		// ClassCastException.
		ImageDecoder.Source x = (ImageDecoder.Source)source;
	}
	public static void setMemorySizePolicyDefault(ImageDecoder imageDecoder){
		imageDecoder.setMemorySizePolicy(0);
	}

	public static void setAllocatorSoftware(ImageDecoder imageDecoder){
		// 1 is ImageDecoder.ALLOCATOR_SOFTWARE, forcing decoding into software memory.
		imageDecoder.setAllocator(1);
	}

	public static void setAllocatorHardware(ImageDecoder imageDecoder){
		// 3 is ImageDecoder.ALLOCATOR_HARDWARE, requesting hardware-backed bitmaps.
		imageDecoder.setAllocator(3);
	}

	public static void setAccessibilityHeadingEnabled(TextView textView){
		textView.setAccessibilityHeading(true);
	}

	public static CursorWindow createCursorWindow(long windowSizeBytes){
		// Window is created without a name; the size in bytes is passed through unchanged.
		return new CursorWindow(null, windowSizeBytes);
	}

	public static void setImportantWhileForeground(JobInfo.Builder jobInfo){
		jobInfo.setImportantWhileForeground(true);
	}

	public static void setRequiredNetwork(JobInfo.Builder jobInfo ,NetworkRequest networkRequest){
		jobInfo.setRequiredNetwork(networkRequest);
	}

	public static int getStreamMinVolume(AudioManager audioManager){
		// Only STREAM_MUSIC is queried, whatever stream the caller has in mind.
		return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
	}

	public static void setAmbientShadowBlack(View view){
		view.setOutlineAmbientShadowColor(Color.BLACK);
	}

	public static void setSpotShadowBlack(View view){
		view.setOutlineSpotShadowColor(Color.BLACK);
	}

	/**
	 * color is a packed ARGB int, as with Color.BLACK above.
	 */
	public static void setAmbientShadowColor(int color , View view){
		view.setOutlineAmbientShadowColor(color);
	}

	public static void setSpotShadowColor(int color , View view){
		view.setOutlineSpotShadowColor(color);
	}

	/**
	 * A transparent color hides the bar's ambient shadow without touching its elevation.
	 */
	public static void clearAmbientShadowColor(BottomAppBar bottomAppBar){
		bottomAppBar.setOutlineAmbientShadowColor(Color.TRANSPARENT);
	}

	public static void clearSpotShadowColor(BottomAppBar bottomAppBar){
		bottomAppBar.setOutlineSpotShadowColor(Color.TRANSPARENT);
	}

	public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int cutoutMode) {
		layoutParams.layoutInDisplayCutoutMode = cutoutMode;
	}

	public static void resetLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs) {
		// Restores the default cutout mode, undoing setLayoutInDisplayCutoutMode.
		attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
	}
}
