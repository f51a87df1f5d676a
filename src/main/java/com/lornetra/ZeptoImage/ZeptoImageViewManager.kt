/*
 * Connects a React Native image component to Coil. Prop setters only store values on the view, and
 * after each batch of prop updates the manager builds a Coil request for that view and enqueues
 * it. The request uses three keys: a memory key from the normalized url, a disk key from
 * CacheKeyUtils, and, as a placeholder, a memory entry keyed by the url's last path segment. The
 * manager also listens to host lifecycle events, which dispose and later reload the last created
 * view.
 */
package com.lornetra.ZeptoImage

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView.ScaleType

import coil3.SingletonImageLoader
import coil3.memory.MemoryCache
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import coil3.request.placeholder
import coil3.request.target
import coil3.size.ViewSizeResolver
import coil3.util.CoilUtils

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.lornetra.modules.image.ImageUtils

import timber.log.Timber

@ReactModule(name = ZeptoImageViewManager.REACT_CLASS)
class ZeptoImageViewManager() : SimpleViewManager<ZeptoImageView>(), LifecycleEventListener {
  companion object {
    const val REACT_CLASS = "NativeImageComponent"
    /**
     * Maps JS resizeMode strings to ImageView scale types, and "none" uses MATRIX.
     */
    private val RESIZE_MODE: Map<String, ScaleType> = mapOf(
      "contain" to ScaleType.FIT_CENTER,
      "cover" to ScaleType.CENTER_CROP,
      "stretch" to ScaleType.FIT_XY,
      "center" to ScaleType.CENTER,
      "none" to ScaleType.MATRIX,
    )
  }

  /**
   * Set in createViewInstance, so it holds only the most recently created view and is what the
   * lifecycle callbacks act on.
   */
  private lateinit var imageView: ZeptoImageView
  private var isAppInBackground: Boolean = false

  override fun getName(): String = REACT_CLASS


   /**
    * Declares the four direct events so that handlers passed under these names in JS are
    * registered.
    */
   override fun getExportedCustomDirectEventTypeConstants(): Map<String?, Any?>? =
     mapOf(
       "onLoad" to mapOf("registrationName" to "onLoad"),
       "onError" to mapOf("registrationName" to "onError"),
       "onLoadStart" to mapOf("registrationName" to "onLoadStart"),
       "onLoadEnd" to mapOf("registrationName" to "onLoadEnd")
     )

  @ReactProp(name = "source")
  fun setSource(view: ZeptoImageView, sourceUri: String?) {
    view.sourceUri = sourceUri
  }

  @ReactProp(name = "thumbHash")
  fun setThumbHashSource(view: ZeptoImageView, thumbHash: String?) {
    view.thumbHash = thumbHash
  }

  @ReactProp(name = "aspectRatio")
  fun setAspectRatio(view: ZeptoImageView, aspectRatio: String?) {
    view.aspectRatio = aspectRatio
  }

  @ReactProp(name = "resizeMode")
  fun setResizeMode(view: ZeptoImageView, resizeMode: String?) {
    // A null resizeMode falls back to "cover"; an unknown string finds no entry and also uses the
    // "cover" scale type.
    view.scaleType = RESIZE_MODE[resizeMode ?: "cover"] ?: ScaleType.CENTER_CROP
  }

  @ReactProp(name = "tintColor", customType = "Color")
  fun setTintColor(view: ZeptoImageView, tintColor: Int?) {
      // The tint is stored on the view and also applied at once as an SRC_ATOP filter, which
      // recolors every opaque pixel to tintColor.
      view.tintColorValue = tintColor
      if (tintColor == null) {
      view.clearColorFilter() // Remove color filter if null is passed
    } else {
      view.setColorFilter(PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)) // Apply color filter
    }
  }

  override fun createViewInstance(reactContext: ThemedReactContext): ZeptoImageView {
    // The listener is added once per created view, so the same manager may be registered several
    // times on one context.
    reactContext.addLifecycleEventListener(this)
    val imageView = ZeptoImageView(reactContext, null)
    imageView.scaleType = ScaleType.CENTER_CROP
    this.imageView = imageView
    return imageView
  }

  private fun ZeptoImageView.loadImage() {
    val context = this.context as ReactContext
    val imageLoader = SingletonImageLoader.get(context)



    val eventDispatcher = ZeptoImageEventListener(context, this)

    val imageUrl = this.sourceUri
    // The disk key depends on both the url and the aspect ratio.
    val diskCacheKey = CacheKeyUtils.getDiskCacheKey(imageLoader, imageUrl, this.aspectRatio)

    // Null or empty urls map to an empty key instead of calling normalizeImageUrl.
    val memoryKey = MemoryCache.Key(if (!imageUrl.isNullOrEmpty()) ImageUtils.normalizeImageUrl(imageUrl) else "")

    var placeHolderMemoryCacheKey: MemoryCache.Key? = null
    // Takes the text after the last slash, minus any query, e.g. ".../img/ab12?w=300" gives
    // "ab12". A url ending in "/" or without a slash yields "".
    val uuidFromUrl = if (!imageUrl.isNullOrBlank()) {
      try {
        val lastSlashIndex = imageUrl.lastIndexOf('/')
        if (lastSlashIndex != -1 && lastSlashIndex != imageUrl.length - 1) {
          var uuidPart = imageUrl.substring(lastSlashIndex + 1)
          val queryIndex = uuidPart.indexOf('?')
          if (queryIndex != -1) {
            uuidPart = uuidPart.substring(0, queryIndex)
          }
          uuidPart
        } else {
          ""
        }
      } catch (e: Exception) {
        Timber.tag("[COIL_CACHE_KEY_UTILS]").e("Error while extracting uuid from url $e")
        ""
      }
    } else {
      ""
    }
    val uuidMemoryKey = MemoryCache.Key(uuidFromUrl)
    // The placeholder lookup happens only when the exact normalized url is not in memory. With no
    // memory cache, both flags are false and no placeholder key is set.
    val lowResExists = imageLoader.memoryCache?.get(memoryKey) != null
    val highResAvailable = !lowResExists && imageLoader.memoryCache?.get(uuidMemoryKey) != null

    // show the image cached under the url's uuid while the requested one is not in memory
    if (!lowResExists && highResAvailable) {
      placeHolderMemoryCacheKey = uuidMemoryKey
    }

    // Hardware bitmaps are disabled. The ThumbHash drawable is the placeholder, and the
    // placeholder memory key, when set, lets Coil show the cached entry in its place.
    val request = ImageRequest.Builder(context)
      .data(this.sourceUri)
      .target(this)
      .size(ViewSizeResolver(this))
      .allowHardware(false)
      .crossfade(true)
      .memoryCacheKey(memoryKey)
      .placeholderMemoryCacheKey(placeHolderMemoryCacheKey)
      .diskCacheKey(diskCacheKey)
      .placeholder(getThumbHashDrawable())
      .listener(eventDispatcher)
      .build()
    imageLoader.enqueue(request)
  }

  /**
   * Runs after every prop batch, so each change to any prop starts a new request for the view.
   */
  override fun onAfterUpdateTransaction(view: ZeptoImageView) {
    super.onAfterUpdateTransaction(view)
    view.loadImage()
  }

  override fun onDropViewInstance(view: ZeptoImageView) {
    super.onDropViewInstance(view)
    // Cancels any in-flight request for the view being removed.
    CoilUtils.dispose(view)
  }


  /**
   * Reloads only if a pause happened first. The flag stops a resume without a prior pause from
   * starting a duplicate load.
   */
  override fun onHostResume() {
    if (this.isAppInBackground) {
      // reload the image of the last created view
      this.imageView.loadImage()
      isAppInBackground = false
    }
  }
  /**
   * Both this callback and onHostDestroy touch only the last created view, so other views keep
   * their requests.
   */
  override fun onHostPause() {
    // dispose the image of the last created view when the application goes to background
    CoilUtils.dispose(this.imageView)
    isAppInBackground = true;
  }

  override fun onHostDestroy() {
    CoilUtils.dispose(this.imageView)
  }
}
