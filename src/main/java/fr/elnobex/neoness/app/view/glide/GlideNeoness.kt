package fr.elnobex.neoness.app.view.glide

import com.bumptech.glide.module.AppGlideModule

/**
 * Subclassing AppGlideModule gives Glide an app-wide configuration point; this one adds no
 * options.
 */
class GlideNeoness: AppGlideModule()
