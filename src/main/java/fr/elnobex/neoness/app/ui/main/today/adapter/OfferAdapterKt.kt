package fr.elnobex.neoness.app.ui.main.today.adapter
