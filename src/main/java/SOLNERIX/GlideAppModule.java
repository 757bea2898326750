/*
 * Declares the app's Glide module so Glide's annotation processor generates the GlideApp API.
 */
package SOLNERIX;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class GlideAppModule extends AppGlideModule {
}
