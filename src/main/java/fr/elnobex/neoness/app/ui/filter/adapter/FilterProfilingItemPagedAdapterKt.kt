package fr.elnobex.neoness.app.ui.filter.adapter
