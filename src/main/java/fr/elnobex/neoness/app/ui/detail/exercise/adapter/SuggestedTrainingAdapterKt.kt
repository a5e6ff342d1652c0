package fr.elnobex.neoness.app.ui.detail.exercise.adapter
