package fr.elnobex.neoness.app.ui.profiling.adapter
