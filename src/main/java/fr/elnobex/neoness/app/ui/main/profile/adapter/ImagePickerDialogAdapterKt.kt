/*
 * Sets the JVM class name for this file's top-level declarations.
 */
@file:JvmName("ImagePickerDialogAdapterKt")

package fr.elnobex.neoness.app.ui.main.profile.adapter

typealias ItemTextRes = Int
