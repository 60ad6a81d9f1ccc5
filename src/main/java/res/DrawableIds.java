package res;

import com.obdania.locationdemonative.R;

/**
 * The drawable ids under the names that the activities use.
 */
public final class DrawableIds {
    public static final int gas_station = R.drawable.gas_station;
    public static final int police = R.drawable.police;
    public static final int hospital = R.drawable.hospital;
    public static final int pharmacy = R.drawable.pharmacy;
    public static final int mosque = R.drawable.mosque;
    public static final int university = R.drawable.university;
    public static final int embassy = R.drawable.embassy;
    public static final int post_office = R.drawable.post_office;
    public static final int parking = R.drawable.parking;
    public static final int airport = R.drawable.airport;
    public static final int car_dealer = R.drawable.car_dealer;
    public static final int car_repair = R.drawable.car_repair;
    public static final int car_wash = R.drawable.car_wash;
    public static final int insurance_agency = R.drawable.insurance_agency;
    public static final int bank = R.drawable.bank;
    public static final int atm = R.drawable.atm;
    public static final int hardware_store = R.drawable.hardware_store;
}
