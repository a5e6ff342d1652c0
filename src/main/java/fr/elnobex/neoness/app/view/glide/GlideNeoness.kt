/*
 * Marks the app-wide Glide module so Glide's annotation processor generates its API.
 */
package fr.elnobex.neoness.app.view.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideNeoness: AppGlideModule()
