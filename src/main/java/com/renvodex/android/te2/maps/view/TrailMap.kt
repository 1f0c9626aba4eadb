/*
 * Holds a trail map's name, image name and optional image URI.
 */
package com.renvodex.android.te2.maps.view

class TrailMap(var name: String, val imageName: String, var imageUri: String = "")
