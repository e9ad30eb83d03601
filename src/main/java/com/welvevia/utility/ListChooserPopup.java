/*
 * Builds a bottom-anchored dialog of tappable rows from one of several data sources and returns
 * the tapped row's name, id and index as a ChooserTagPojo. Each constructor stores one source
 * together with a CHOOSER_TYPE. showPopup picks the source by that type and calls addlistData once
 * per item, which inflates a row, tags it and appends it. A tap sends the row's tag to
 * ListChooserCallback and dismisses the dialog.
 */
package com.welvevia.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.pojo.ChooserTagPojo;
import com.welvevia.pojo.SignUpMasterData;
import com.welvevia.pojo.VehicleModelPojo;
import com.welvevia.pojo.VehicleTypePojo;

import java.util.ArrayList;

public class ListChooserPopup {
    Context ctx;
    ListChooserCallback callback;
    Dialog dialog;
    String header;
    LinearLayout chooserLay;
    TextView header_tv;
    /**
     * Selects the source in showPopup. Types 111, 555 and 444 read signUpMasterData, 666 reads
     * chooserData, 222 reads vehicleType and 333 reads vehicleModel. Any other value shows only
     * the header.
     */
    int CHOOSER_TYPE;
    SignUpMasterData signUpMasterData;
    ArrayList<ChooserTagPojo> chooserData;
    ArrayList<View> chooserView;
    VehicleTypePojo vehicleType;
    VehicleModelPojo vehicleModel;
    SessionManager sessionManager;

    /**
     * Each constructor sets only the field for the source it receives. The type passed in must
     * match that source, or showPopup dereferences a null field.
     */
    public ListChooserPopup(Context ctx, String header, ListChooserCallback callBack, int CHOOSER_TYPE, SignUpMasterData signUpMasterData){

        this.ctx = ctx;
        this.callback = callBack;
        this.header = header;
        this.CHOOSER_TYPE=CHOOSER_TYPE;
        this.signUpMasterData=signUpMasterData;
        sessionManager = new SessionManager(ctx);
        chooserView = new ArrayList<>();
    }

    public ListChooserPopup(Context ctx, String header, ListChooserCallback callBack, int CHOOSER_TYPE,ArrayList<ChooserTagPojo> chooserData){

        this.ctx = ctx;
        this.callback = callBack;
        this.header = header;
        this.CHOOSER_TYPE=CHOOSER_TYPE;
        this.chooserData=chooserData;
        sessionManager = new SessionManager(ctx);
        chooserView = new ArrayList<>();
    }

    public ListChooserPopup(Context ctx, String header, ListChooserCallback callBack, int CHOOSER_TYPE,VehicleTypePojo vehicleType){

        this.ctx = ctx;
        this.callback = callBack;
        this.header = header;
        this.CHOOSER_TYPE=CHOOSER_TYPE;
        this.vehicleType=vehicleType;
        sessionManager = new SessionManager(ctx);
        chooserView = new ArrayList<>();
    }

    public ListChooserPopup(Context ctx, String header, ListChooserCallback callBack,int CHOOSER_TYPE,VehicleModelPojo vehicleModel){

        this.ctx = ctx;
        this.callback = callBack;
        this.header = header;
        this.CHOOSER_TYPE=CHOOSER_TYPE;
        this.vehicleModel=vehicleModel;
        sessionManager = new SessionManager(ctx);
        chooserView = new ArrayList<>();
    }

    public void showPopup(){
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so that only the inflated layout is drawn. Together
        // with bottom gravity and the top-to-bottom animation, the list appears along the bottom
        // edge of the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation_top_to_bottom;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(R.layout.popup_chooser);
        dialog.setCancelable(true);
        // Tapping outside the dialog or pressing Back dismisses it without calling the callback.
        dialog.setCanceledOnTouchOutside(true);
        chooserLay =(LinearLayout) dialog.findViewById(R.id.chooser_lay);
        header_tv=(TextView)dialog.findViewById(R.id.header);
        header_tv.setText(header);
        if(CHOOSER_TYPE==111){
            for(int i=0;i<signUpMasterData.getData().getCities().size();i++){
                addlistData(i,signUpMasterData.getData().getCities().get(i).getCity_Name(),signUpMasterData.getData().getCities().get(i).getCity_Id());
            }
        } else if(CHOOSER_TYPE==555){
            for(int i=0;i<signUpMasterData.getData().getColors().size();i++){
                // Colors are plain strings, so their rows carry an empty id and callers have to
                // match on the name.
                addlistData(i,signUpMasterData.getData().getColors().get(i),"");
            }
        } else if(CHOOSER_TYPE==444){
            for(int i=0;i<signUpMasterData.getData().getVehicleMake().size();i++){
                addlistData(i,signUpMasterData.getData().getVehicleMake().get(i).getVehicletype(),signUpMasterData.getData().getVehicleMake().get(i).getId());
            }
        } else if(CHOOSER_TYPE==666){
            for(int i=0;i<chooserData.size();i++){
                addlistData(i,chooserData.get(i).getName(),chooserData.get(i).getId());
            }
        } else if(CHOOSER_TYPE==222){
            for(int i=0;i<vehicleType.getVehicleType().size();i++){
                // The label joins both type names; for example, "Car" and "Sedan" give
                // "Car/Sedan". That joined text is also the name stored in the tag.
                addlistData(i, vehicleType.getVehicleType().get(i).getType_name() + "/" + vehicleType.getVehicleType().get(i).getType_name1(), vehicleType.getVehicleType().get(i).getType_id());
            }
        } else if(CHOOSER_TYPE==333){
            for(int i=0;i<vehicleModel.getVehicleModels().size();i++){
                addlistData(i,vehicleModel.getVehicleModels().get(i).getVehiclemodel(),vehicleModel.getVehicleModels().get(i).getId());
            }
        }
        dialog.show();
    }

    public interface ListChooserCallback {
        void chooserCallback(ChooserTagPojo chooserTag);
    }


    /**
     * listPostion is the item's index in its source list, so a caller can use it to index back
     * into that same list.
     */
    private void addlistData(int listPostion, String name, String Id){
        // ctx must be an Activity; for any other context, the cast throws a ClassCastException.
        View listLay=((Activity)ctx).getLayoutInflater().inflate(R.layout.design_listview_text,null);
        // The font is loaded from assets again for every row. createFromAsset throws if the file
        // is missing under assets/fonts.
        Typeface face= Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Regular.ttf");
        RelativeLayout listTagLay=(RelativeLayout) listLay.findViewById(R.id.list_tag_lay);
        ChooserTagPojo chooserTagPojo=new ChooserTagPojo();
        chooserTagPojo.setId(Id);
        chooserTagPojo.setName(name);
        chooserTagPojo.setPosition(listPostion);
        // The tag travels with the view, so the click handler reads the item back from the clicked
        // view instead of capturing the loop values.
        listTagLay.setTag(chooserTagPojo);
        TextView listItem=(TextView)listLay.findViewById(R.id.list_item);
        listItem.setTypeface(face);
        listItem.setText(name);
        listTagLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback is called without a null check, so this popup needs a non-null
                // callback.
                callback.chooserCallback((ChooserTagPojo) view.getTag());
                dialog.dismiss();
            }
        });

        // Rows are appended in source order, so their order on screen matches listPostion.
        chooserLay.addView(listLay);
        chooserView.add(listLay);
    }
}
