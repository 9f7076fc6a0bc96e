/*
 * Holds nullable nested integer lists: one palm contour, contour groups for fingers, mounts and
 * lines, plus centres for each of those three.
 */
package com.privetro.lichvannien.model

data class PhysicMatrix(
    val palm_contour: List<List<List<Int>>>?,
    val palm_finger_contours: List<List<List<List<Int>>>>?,
    val palm_mount_contours: List<List<List<List<Int>>>>?,
    val palm_line_contours: List<List<List<List<Int>>>>?,
    val palm_finger_centers: List<List<Int>>?,
    val palm_mount_centers: List<List<Int>>?,
    val palm_line_centers: List<List<Int>>?
)
