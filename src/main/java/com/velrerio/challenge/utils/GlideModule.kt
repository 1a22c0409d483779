/*
 * Registers an AppGlideModule so that Glide's annotation processor generates the GlideApp API.
 */
package com.velrerio.challenge.utils

import com.bumptech.glide.module.AppGlideModule

@Suppress("unused")
@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule()
