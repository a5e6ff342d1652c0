package fr.elnobex.neoness.app.ui.main.profile.adapter
