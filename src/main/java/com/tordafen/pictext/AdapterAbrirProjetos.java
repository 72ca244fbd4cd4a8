/*
 * Feeds a list of saved projects to an AdapterView, one row per DadosProjeto showing its name and
 * a thumbnail that Glide decodes from the project's bytes. Rows are inflated once and then reused,
 * with their two views cached in a holder kept in the row's tag. getItem returns null and
 * getItemId returns 0, so click handlers must index the caller's list by position.
 */
package com.tordafen.pictext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp3apps.pictext.R;

import java.util.ArrayList;

public class AdapterAbrirProjetos extends BaseAdapter {


    /**
     * Kept by reference, so getCount follows later changes to the caller's list.
     */
    private ArrayList<DadosProjeto> arrDadosProjeto;
    private Context mContext;

    LayoutInflater inflater;

    public AdapterAbrirProjetos(Context c, ArrayList<DadosProjeto> arrDadosProjeto) {
        mContext = c;
        this.arrDadosProjeto = arrDadosProjeto;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrDadosProjeto.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolderProjeto holder;

        if (view == null) {
            view = inflater.inflate(R.layout.layout_item_abrir_projeto, viewGroup, false);

            holder = new ViewHolderProjeto();
            holder.imageViewProjeto = view.findViewById(R.id.ivThumbProjeto);
            holder.textViewNomeProjeto = view.findViewById(R.id.tvNomeProjeto);

            view.setTag(holder);

        } else {
            // A recycled row already carries the holder that was set when it was inflated.
            holder = (ViewHolderProjeto) view.getTag();
        }

        Glide
                .with(mContext)
                .load(arrDadosProjeto.get(i).getBytes())
                .into(holder.imageViewProjeto);

        holder.textViewNomeProjeto.setText(arrDadosProjeto.get(i).getName());
        return view;
    }

    private class ViewHolderProjeto {
        public ImageView imageViewProjeto;
        public TextView textViewNomeProjeto;
    }

}
