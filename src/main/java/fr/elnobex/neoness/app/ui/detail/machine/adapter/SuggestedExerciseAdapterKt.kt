package fr.elnobex.neoness.app.ui.detail.machine.adapter
