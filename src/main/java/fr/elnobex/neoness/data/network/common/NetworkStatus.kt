package fr.elnobex.neoness.data.network.common
