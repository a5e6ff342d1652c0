package fr.elnobex.neoness.app.viewmodel
