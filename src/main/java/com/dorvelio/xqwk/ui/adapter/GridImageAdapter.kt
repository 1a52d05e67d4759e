package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.dorvelio.xqwk.R

/**
 * The picked-images grid of the forms: one cell per image (tap = item click, "×" removes it) and,
 * while fewer than selectMax are picked, an add cell that asks the screen to pick more.
 */
class GridImageAdapter(private val context: Context, private val addPicClickListener: onAddPicClickListener) :
        RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    fun interface onAddPicClickListener {
        fun onAddPicClick()
    }

    fun interface OnItemClickListener {
        fun onItemClick(position: Int, v: View?)
    }

    private var list: MutableList<LocalMedia> = ArrayList()
    var selectMax = 9
    private var addHidden = false
    private var onItemClickListener: OnItemClickListener? = null

    @JvmName("changeSelectMax")
    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun setList(list: MutableList<LocalMedia>) {
        this.list = list
    }

    /** Shows images already uploaded (their URLs). */
    fun setSelectList(urls: List<String>) {
        list = urls.map { LocalMedia().apply { path = it } }.toMutableList()
        notifyDataSetChanged()
    }

    /** true: no add cell and no removing (the images are fixed). */
    fun setGone(gone: Boolean) {
        addHidden = gone
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    private fun showAdd() = !addHidden && list.size < selectMax

    override fun getItemCount(): Int = if (showAdd()) list.size + 1 else list.size

    override fun getItemViewType(position: Int): Int = if (showAdd() && position == list.size) TYPE_ADD else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val size = (parent.resources.displayMetrics.density * 80).toInt()
        val cell = FrameLayout(context)
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val delete = TextView(context)
        delete.text = "×"
        delete.setTextColor(Color.WHITE)
        delete.setBackgroundColor(0x88000000.toInt())
        delete.gravity = Gravity.CENTER
        val d = (parent.resources.displayMetrics.density * 20).toInt()
        cell.addView(delete, FrameLayout.LayoutParams(d, d, Gravity.TOP or Gravity.END))
        return ViewHolder(cell, image, delete)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.appres_ph_image)
            holder.delete.visibility = View.GONE
            holder.itemView.setOnClickListener { addPicClickListener.onAddPicClick() }
            return
        }
        val media = list[position]
        val path = if (media.isCompressed && !media.compressPath.isNullOrEmpty()) media.compressPath else media.path
        Glide.with(context).load(path).into(holder.image)
        holder.delete.visibility = if (addHidden) View.GONE else View.VISIBLE
        holder.delete.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION && index < list.size) {
                list.removeAt(index)
                notifyItemRemoved(index)
                notifyItemRangeChanged(index, list.size)
            }
        }
        holder.itemView.setOnClickListener { v -> onItemClickListener?.onItemClick(holder.adapterPosition, v) }
    }

    class ViewHolder(view: View, val image: ImageView, val delete: TextView) : RecyclerView.ViewHolder(view)

    companion object {
        const val TYPE_ADD = 1
        const val TYPE_PICTURE = 2
    }
}
