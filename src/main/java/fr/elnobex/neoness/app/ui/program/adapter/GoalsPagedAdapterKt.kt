package fr.elnobex.neoness.app.ui.program.adapter
