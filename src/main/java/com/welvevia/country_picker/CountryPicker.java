/*
 * Shows a fixed list of countries in a dialog and reports the tapped one to a listener.
 * newInstance stores the title in the arguments, onCreateView reads it back and builds the list,
 * and both the row builder and the click handler split the same "name,code,dialCode" entry by
 * position. setListener has to be called before the user can tap a row, because the click handler
 * calls the listener directly.
 */
package com.welvevia.country_picker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevia.R;

import java.util.Locale;

/**
 * Dialog listing countries with flag, name and dial code; a tap hands the country to the listener.
 */
public class CountryPicker extends DialogFragment {

    /**
     * Each entry holds exactly two commas and no comma inside the name, so split(",") always
     * yields three parts: index 0 is the shown name, 1 the two-letter code, 2 the dial code.
     */
    private static final String[] COUNTRIES = {
            "Bahrain,BH,+973", "Bangladesh,BD,+880", "China,CN,+86", "Egypt,EG,+20",
            "France,FR,+33", "Germany,DE,+49", "India,IN,+91", "Iraq,IQ,+964", "Jordan,JO,+962",
            "Kuwait,KW,+965", "Lebanon,LB,+961", "Oman,OM,+968", "Pakistan,PK,+92",
            "Palestine,PS,+970", "Philippines,PH,+63", "Qatar,QA,+974", "Saudi Arabia,SA,+966",
            "Sri Lanka,LK,+94", "Sudan,SD,+249", "Syria,SY,+963", "Turkey,TR,+90",
            "United Arab Emirates,AE,+971", "United Kingdom,GB,+44", "United States,US,+1",
            "Yemen,YE,+967"};

    private CountryPickerListener listener;

    /**
     * The title goes into the arguments bundle under "dialogTitle" so it is still there when the
     * fragment is recreated. STYLE_NO_TITLE drops the dialog's own title bar, since the layout has
     * its own title view.
     */
    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", title);
        picker.setArguments(bundle);
        picker.setStyle(STYLE_NO_TITLE, 0);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, container, false);
        ((TextView) view.findViewById(R.id.country_picker_title)).setText(getArguments().getString("dialogTitle"));
        ListView listView = (ListView) view.findViewById(R.id.country_picker_listview);
        // The array only supplies the row count and order here; getView builds each row itself
        // instead of using ArrayAdapter's default text binding.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_country, COUNTRIES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when the list offers one, so inflation only happens for
                // rows not yet created.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.row_country, parent, false);
                // The flag drawable is found by name, e.g. "BH" gives "flag_bh". Locale.ENGLISH
                // keeps the lowercasing the same on every device locale. getIdentifier returns 0
                // when no such drawable exists.
                String[] country = COUNTRIES[position].split(",");
                ((ImageView) row.findViewById(R.id.row_flag)).setImageResource(getContext().getResources().getIdentifier(
                        "flag_" + country[1].toLowerCase(Locale.ENGLISH), "drawable", getContext().getPackageName()));
                ((TextView) row.findViewById(R.id.row_name)).setText(country[0]);
                ((TextView) row.findViewById(R.id.row_dial_code)).setText(country[2]);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes COUNTRIES directly, which holds because the adapter shows
                // the array in its own order.
                String[] country = COUNTRIES[position].split(",");
                listener.onSelectCountry(country[0], country[1], country[2]);
            }
        });
        return view;
    }
}
