/*
 * Holds one room's downloadable media: a type, up to five optional items (each a string with
 * optional id and size) and an Int download flag.
 */
package fr.elnobex.neoness.data.database.scheme

/**
 * Every property is var, so an instance can be updated in place, and any media item can be left
 * null.
 */
data class DownloadEntity (
    var roomId:Int,
    var type:String,
    var picture:String?,
    var pictureId:Int?,
    var pictureSize:Int?,
    var photo:String?,
    var photoId:Int?,
    var photoSize:Int?,
    var imageInactive:String?,
    var imageInactiveId:Int?,
    var imageInactiveSize:Int?,
    var imageActive:String?,
    var imageActiveMediaId:Int?,
    var imageActiveMediaSize:Int?,
    var video:String?,
    var videoId:Int?,
    var videoSize:Int?,
    var isDownloaded:Int
)
