/*
 * Receives the shown name, two-letter code and dial code of the picked country.
 */
package com.welvevia.country_picker;

/**
 * Told which country was tapped in CountryPicker.
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode);
}
