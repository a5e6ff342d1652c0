package fr.elnobex.neoness.app.ui.episode.adapter
