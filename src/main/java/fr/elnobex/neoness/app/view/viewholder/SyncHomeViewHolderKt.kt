package fr.elnobex.neoness.app.view.viewholder
