package fr.elnobex.neoness.data.model
