/*
 * Immutable holder of a status code, message and list of face entries, each tied to a user id and
 * house id.
 */
package com.dorvelio.xqwk.bean

/**
 * 人脸列表
 */
data class FaceListBean(
    val code: Int,
    val msg: String,
    val my_house_person_faceimage_list: List<My_house_person_faceimage_listBean>
) {
    data class My_house_person_faceimage_listBean(
        val uid: String,
        val house_id: String,
        val my_face_image: String,
        val user_name: String,
        val person_type: Person_typeBean,
        val mobile: String
    ) {
        /**
         * Person category, as a numeric id paired with its display name.
         */
        data class Person_typeBean(
            val person_type_id: Int,
            val person_type_name: String
        )
    }
}
