package fr.elnobex.neoness.app.ui.training.adapter
