package res;

import com.obdania.locationdemonative.R;

/**
 * The string ids under the names that the activities use.
 */
public final class StringIds {
    public static final int loading = R.string.loading;
    public static final int no_places_found = R.string.no_places_found;
    public static final int call = R.string.call;
    public static final int cancel = R.string.cancel;
    public static final int photos = R.string.photos;
    public static final int gas_station = R.string.gas_station;
    public static final int police = R.string.police;
    public static final int hospital = R.string.hospital;
    public static final int pharmacy = R.string.pharmacy;
    public static final int mosque = R.string.mosque;
    public static final int university = R.string.university;
    public static final int embassy = R.string.embassy;
    public static final int post_office = R.string.post_office;
    public static final int parking = R.string.parking;
    public static final int airport = R.string.airport;
    public static final int car_dealer = R.string.car_dealer;
    public static final int car_repair = R.string.car_repair;
    public static final int car_wash = R.string.car_wash;
    public static final int insurance_agency = R.string.insurance_agency;
    public static final int bank = R.string.bank;
    public static final int atm = R.string.atm;
    public static final int hardware_store = R.string.hardware_store;
}
