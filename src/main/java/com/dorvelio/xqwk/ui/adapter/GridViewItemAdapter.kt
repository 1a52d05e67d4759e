/*
 * Feeds a GridView through a plain BaseAdapter, with one item_home_gridview cell per
 * GridViewItemBean. getView reuses or inflates the cell, looks up its three views, and fills in
 * the icon background, the name and the visibility of the message badge from the bean at that
 * position. getCount, getItem and getItemId index straight into the list, and the position doubles
 * as the id.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.GridViewItemBean

class GridViewItemAdapter(context:Context,gridViewItem:List<GridViewItemBean>):BaseAdapter(){
    var context:Context
    var gridViewItem: List<GridViewItemBean>
    var isGone:Boolean=true
    init{
        this.context=context
        this.gridViewItem=gridViewItem
    }

    fun getGone(isgone:Boolean){
        val holder:ViewHolder= ViewHolder()
        if (isgone){
            holder.showImage?.visibility=View.GONE
        }else{
            holder.showImage?.visibility=View.GONE
        }
    }
    override fun getCount(): Int {return gridViewItem.size }

    override fun getItem(position: Int): Any {return gridViewItem[position]}

    override fun getItemId(position: Int): Long { return position.toLong() }

    /**
     * A new ViewHolder is created on each call and never stored on the view, so findViewById runs
     * again even for recycled cells. A null convertView is inflated with no parent.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder:ViewHolder= ViewHolder()

        var convertView:View?=convertView
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_home_gridview,null)

        }
        holder.fileImage=convertView?.findViewById<View>(R.id.item_grid_img) as ImageView?
        holder.showImage=convertView?.findViewById<View>(R.id.item_img_have_message) as ImageView?
        holder.fileName=convertView?.findViewById<View>(R.id.item_grid_name) as TextView?
        holder.fileImage?.setBackgroundResource(gridViewItem.get(position).ImgId)
        holder.fileName?.text=gridViewItem.get(position).iconName
        // Raises the badge above its siblings in the parent's drawing order so it overlaps the
        // icon.
        holder.showImage?.bringToFront()



       // Both branches are set because a recycled cell keeps whatever badge visibility its
       // previous bean left behind.
       if (gridViewItem.get(position).isGone){
           holder.showImage?.visibility=View.GONE
       }else{
           holder.showImage?.visibility=View.VISIBLE
       }


        return convertView!!
    }


    /**
     * Holds the cell's icon, name and badge views, any of which stays null if the layout lacks its
     * id.
     */
    inner class ViewHolder{
        var fileImage:ImageView?=null
        var fileName:TextView?=null
        var showImage:ImageView?=null
    }
}
