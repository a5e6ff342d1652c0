package fr.elnobex.neoness.app.ui.main.training.adapter
