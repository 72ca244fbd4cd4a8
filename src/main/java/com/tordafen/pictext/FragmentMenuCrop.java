/*
 * Fragment that fills a bottom bar with one button per aspect of the chosen crop type and applies
 * the tapped aspect to the activity's Background. The crop type comes through setTipoCrop or from
 * saved state and must be set before onResume builds the buttons. Each button's tag is its icon's
 * resource entry name. The selected button swaps to the drawable of that name plus "_sel", and its
 * tag is saved with the crop type.
 */
package com.tordafen.pictext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mp3apps.pictext.R;

public class FragmentMenuCrop extends Fragment {
    private LinearLayout barraContButtonsCrop;
    private Background background;
    private Aspectos.TipoCrop tipoCrop;
    /**
     * Empty until a tap, so at first no button is highlighted.
     */
    private String tagCropSelect = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){
            setTipoCrop((Aspectos.TipoCrop)savedInstanceState.getSerializable("tipoCrop"));
            tagCropSelect = savedInstanceState.getString("tagCropSelect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu_crop, container, false);
        barraContButtonsCrop = view.findViewById(R.id.barraContButtonsCrop);
        background = ((AppCompatActivityBackground)getActivity()).getBackground();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The buttons stay across stop and start, so the bar is cleared before it is filled again.
        barraContButtonsCrop.removeAllViews();
        //preenche a barra inferior com as aspectos empregadas
        for(final Aspectos.Aspecto aspecto : Aspectos.listaAspectos){
            // An aspect is listed when its crop-type set includes the current type.
            if(aspecto.getTipoCrop().contains(tipoCrop)) {
                // Inflated without a parent, so the layout's size params are dropped and set
                // explicitly below.
                Button buttonCrop = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.layout_button_crop, null);

                ViewGroup.LayoutParams paramsButton = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.width_item_menu), getResources().getDimensionPixelSize(R.dimen.height_item_menu));
                buttonCrop.setLayoutParams(paramsButton);

                buttonCrop.setTag(getResources().getResourceEntryName(aspecto.getIcoRes()));
                buttonCrop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(aspecto.getIcoRes()));
                buttonCrop.setText(aspecto.getNome());
                // Restores the highlight after a rebuild, for example when tagCropSelect came back
                // from saved state.
                if(tagCropSelect.equals(getResources().getResourceEntryName(aspecto.getIcoRes()))) {
                    buttonCrop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), getResources().getIdentifier(buttonCrop.getTag().toString() + "_sel", "drawable", getContext().getPackageName())));
                }

                buttonCrop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //aplica o aspecto selecionado ao background
                        background.setAspecto(aspecto);

                        //seleciona o itemCrop
                        Button buttonCrop;
                        // Walks the buttons in the bar. The tapped one gets its "_sel" drawable
                        // and becomes tagCropSelect; the others get their plain drawable. A
                        // missing drawable makes getIdentifier return 0 and the lookup throw.
                        for(int i = 0; i < barraContButtonsCrop.getChildCount(); i++){
                            if (barraContButtonsCrop.getChildAt(i) instanceof Button) {
                                buttonCrop = (Button) barraContButtonsCrop.getChildAt(i);
                                if(buttonCrop != v){
                                    buttonCrop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), getResources().getIdentifier(buttonCrop.getTag().toString(), "drawable", getContext().getPackageName())));
                                }else{
                                    tagCropSelect = buttonCrop.getTag().toString();
                                    buttonCrop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), getResources().getIdentifier(buttonCrop.getTag().toString() + "_sel", "drawable", getContext().getPackageName())));
                                }
                            }
                        }
                    }
                });
                barraContButtonsCrop.addView(buttonCrop);
            }
        }
    }

    public void setTipoCrop(Aspectos.TipoCrop tipoCrop) {
        this.tipoCrop = tipoCrop;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as Serializable and read back with getSerializable in onCreate.
        outState.putSerializable("tipoCrop", tipoCrop);
        outState.putString("tagCropSelect", tagCropSelect);
    }
}
