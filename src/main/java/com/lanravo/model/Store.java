/*
 * Holds a store snapshot (winnings, free-Z timer, offers, incentives, payment types, a stored
 * card, withdrawal fees and PayPal credentials) in fields marked @Expose for Gson, and moves it
 * between Android components as a Parcelable. Each nested type writes and reads its own fields in
 * one fixed order. Store writes the nested values in turn, so every writeToParcel must stay in
 * step with its CREATOR. Offer can also be built from a React Native ReadableMap. PayPal turns its
 * parcelled environment and client id into a cached PayPalConfiguration and a service Intent built
 * from it.
 */
package com.lanravo.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.List;

public class Store implements Parcelable {

    /**
     * One purchasable offer: a dollar amount plus a bonus amount, identified by id.
     */
    public static class Offer implements Parcelable {

        /**
         * Builds an Offer from a React Native map with keys id, amount and bonus; a null map
         * yields null rather than an empty Offer. The doubles from the map are narrowed to float.
         */
        public static Offer createFromReadableMap(ReadableMap map) {
            if (map == null) {
                return null;
            }
            Offer offer = new Offer();
            offer.id = map.getString("id");
            offer.amount = (float)map.getDouble("amount");
            offer.bonus = (float)map.getDouble("bonus");
            return offer;
        }

        @Expose
        private String id;
        @Expose
        private float amount;
        @Expose
        private float bonus;

        public float getAmount() {
            return amount;
        }

        public float getBonus() {
            return bonus;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            // Rounds both values to whole numbers, so amount 10 and bonus 2 give "$10+ 2";
            // fractional parts are not shown.
            return String.format("$%.0f+ %.0f", amount, bonus);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match createFromParcel below: id, amount, bonus.
            dest.writeString(id);
            dest.writeFloat(amount);
            dest.writeFloat(bonus);
        }

        /**
         * Rebuilds an Offer by reading the same three values in the order writeToParcel wrote
         * them.
         */
        public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
            public Offer createFromParcel(Parcel in) {
                Offer o = new Offer();
                o.id = in.readString();
                o.amount = in.readFloat();
                o.bonus = in.readFloat();
                return o;
            }

            public Offer[] newArray(int size) {
                return new Offer[size];
            }
        };
    }

    /**
     * Promotional item described by type, name, picture, description, ad units and download
     * targets, with an integer z_value; values arrive through Gson or a parcel and are only read
     * through getters.
     */
    public static class Incentive implements Parcelable {
        @Expose
        private String id;

        @Expose
        private String type;

        @Expose
        private int z_value;

        @Expose
        private String name;

        @Expose
        private String picture_url;

        @Expose
        private String description;

        @Expose
        private String ad_provider;

        @Expose
        private String ad_unit_portrait;

        @Expose
        private String ad_unit_landscape;

        @Expose
        private String download_link;

        @Expose
        private String download_app_id;

        @Expose
        private String download_game_id;

        public String getAdProvider() {
            return ad_provider;
        }

        public String getAdUnitLandscape() {
            return ad_unit_landscape;
        }

        public String getAdUnitPortrait() {
            return ad_unit_portrait;
        }

        public String getDescription() {
            return description;
        }

        public String getDownloadAppId() {
            return download_app_id;
        }

        public String getDownloadGameId() {
            return download_game_id;
        }

        public String getDownloadLink() {
            return download_link;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPictureUrl() {
            return picture_url;
        }

        public String getType() {
            return type;
        }

        public int getZValue() {
            return z_value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Twelve values in a fixed order; createFromParcel reads them back in exactly this
            // order, so adding a field means changing both.
            dest.writeString(this.id);
            dest.writeString(this.type);
            dest.writeInt(this.z_value);
            dest.writeString(this.name);
            dest.writeString(this.picture_url);
            dest.writeString(this.description);
            dest.writeString(this.ad_provider);
            dest.writeString(this.ad_unit_portrait);
            dest.writeString(this.ad_unit_landscape);
            dest.writeString(this.download_link);
            dest.writeString(this.download_app_id);
            dest.writeString(this.download_game_id);
        }

        public static final Parcelable.Creator<Incentive> CREATOR = new Parcelable.Creator<Incentive>() {
            @Override
            public Incentive createFromParcel(Parcel source) {
                // Reads fields in writeToParcel's order; z_value is the only int, third in the
                // sequence.
                Incentive i = new Incentive();
                i.id = source.readString();
                i.type = source.readString();
                i.z_value = source.readInt();
                i.name = source.readString();
                i.picture_url = source.readString();
                i.description = source.readString();
                i.ad_provider = source.readString();
                i.ad_unit_portrait = source.readString();
                i.ad_unit_landscape = source.readString();
                i.download_link = source.readString();
                i.download_app_id = source.readString();
                i.download_game_id = source.readString();
                return i;
            }

            @Override
            public Incentive[] newArray(int size) {
                return new Incentive[size];
            }
        };
    }

    /**
     * Saved card summary whose fields are a boxed Integer and a String, so a value missing from
     * the source data stays null.
     */
    public static class StoredCard implements Parcelable {
        @Expose
        private Integer last_four;
        @Expose
        private String zip;

        /**
         * Unboxes last_four, so this throws NullPointerException when it is null; check isValid
         * first, as getStoredCard in Store does.
         */
        public int getLastFour() {
            return last_four;
        }

        public String getZip() {
            return zip;
        }

        /**
         * A card counts only when both the last four digits and the zip are present.
         */
        public boolean isValid() {
            return last_four != null && zip != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Last Four Number
            if(last_four == null) {
                // Parcel has no null int, so a presence byte (0 absent, 1 present) precedes the
                // value; the zip below uses the same scheme.
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte( (byte) 1 );
                dest.writeInt(last_four);
            }
            // Zip code
            if(zip == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte( (byte) 1 );
                dest.writeString(zip);
            }
        }

        public static final Parcelable.Creator<StoredCard> CREATOR = new Parcelable.Creator<StoredCard>() {
            @Override
            public StoredCard createFromParcel(Parcel source) {
                // Reads each presence byte first and only then the value, mirroring writeToParcel;
                // reading a value without its byte would shift every later read.
                StoredCard c = new StoredCard();
                // Last four digits
                if(source.readByte() == (byte) 0) {
                    c.last_four = null;
                } else {
                    c.last_four = source.readInt();
                }
                // Zip Code
                if(source.readByte() == (byte) 0) {
                    c.zip = null;
                } else {
                    c.zip = source.readString();
                }

                return c;
            }

            @Override
            public StoredCard[] newArray(int size) {
                return new StoredCard[size];
            }
        };
    }

    /**
     * Only environment and client_id travel through a parcel; the configuration and intent are
     * rebuilt on first use after unparcelling.
     */
    public static class PayPal implements Parcelable {
        public int environment; // 0 = sandbox, otherwise live
        public String client_id;
        /**
         * Built lazily by getConfiguration and then reused, so later changes to environment or
         * client_id do not reach it.
         */
        private PayPalConfiguration mConfig;
        /**
         * Cached service intent, built once with the context passed to the first getServiceIntent
         * call.
         */
        private Intent mIntent;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // mConfig and mIntent are left out because they are derived from these two values.
            dest.writeInt(environment);
            dest.writeString(client_id);
        }

        public static final Creator<PayPal> CREATOR = new Creator<PayPal>() {
            @Override
            public PayPal createFromParcel(Parcel source) {
                PayPal p = new PayPal();
                p.environment = source.readInt();
                p.client_id = source.readString();
                return p;
            }

            @Override
            public PayPal[] newArray(int size) {
                return new PayPal[size];
            }
        };

        public PayPalConfiguration getConfiguration() {
            if(mConfig == null) {
                // Credit cards are turned off and the environment is chosen from the int: 0 gives
                // sandbox, and 1 or any other value gives production.
                mConfig = new PayPalConfiguration().clientId(client_id);
                mConfig.acceptCreditCards(false);
                if(environment == 0) mConfig.environment(PayPalConfiguration.ENVIRONMENT_SANDBOX);
                else mConfig.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);
            }
            return mConfig;
        }

        /**
         * Returns an Intent for PayPalService carrying the configuration as an extra; the first
         * call's context is kept and contexts passed later are ignored.
         */
        public Intent getServiceIntent(Context context) {
            if(mIntent == null) {
                mIntent = new Intent(context, PayPalService.class);
                mIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getConfiguration());
            }
            return mIntent;
        }
    }

    @Expose
    private int total_winnings;

    @Expose
    private boolean free_z_available;

    @Expose
    private int free_z_amount;

    @Expose
    private int free_z_cooldown;

    /**
     * Counts down toward the next free Z; getFreeZProgress divides it by free_z_cooldown.
     */
    @Expose
    private int seconds_to_free_z;

    @Expose
    private boolean account_upgrade_required;

    /**
     * Initialised to empty lists so createFromParcel can fill them with readTypedList, which needs
     * an existing list.
     */
    @Expose
    private List<Offer> offers = new ArrayList<>();

    @Expose
    private List<Incentive> incentives = new ArrayList<>();

    @Expose
    private String[] payment_types;

    /**
     * May hold a card with missing parts; getStoredCard hides such a card.
     */
    @Expose
    private StoredCard stored_card;

    @Expose
    private float withdrawal_fee;

    @Expose
    private float withdrawal_fee_threshold;

    /**
     * Nested Parcelable written with writeParcelable, so it may be null.
     */
    @Expose
    private PayPal paypal;

    public int getFreeZAmount() {
        return free_z_amount;
    }

    public int getFreeZCooldown() {
        return free_z_cooldown;
    }

    /**
     * Seconds left until the next free Z, as a fraction of the full cooldown
     */
    public float getFreeZProgress() {
        // Float division: 30 seconds left of a 120-second cooldown gives 0.25; with a zero
        // cooldown the result is infinity or NaN rather than an exception.
        return (float)seconds_to_free_z / (float)free_z_cooldown;
    }

    public List<Incentive> getIncentives() {
        return incentives;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public PayPal getPayPalCredentials() { return paypal; }

    public String[] getPaymentTypes() {
        return payment_types;
    }

    public int getSecondsToFreeZ() {
        return seconds_to_free_z;
    }

    public StoredCard getStoredCard() {
        // Returns null both when no card was sent and when the card lacks last four digits or zip,
        // so callers test only for null.
        if(stored_card != null && stored_card.isValid()) return stored_card;
        return null;
    }

    public int getTotalWinnings() {
        return total_winnings;
    }

    public float getWithdrawalFee() {
        return withdrawal_fee;
    }

    public float getWithdrawalFeeThreshold() {
        return withdrawal_fee_threshold;
    }

    public boolean isAccountUpgradeRequired() {
        return account_upgrade_required;
    }

    public boolean isFreeZAvailable() {
        return free_z_available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match CREATOR below; booleans go as single bytes, 1 for true and 0 for
        // false.
        dest.writeInt(total_winnings);
        dest.writeByte((byte)(free_z_available ? 1 : 0));
        dest.writeInt(free_z_amount);
        dest.writeInt(free_z_cooldown);
        dest.writeInt(seconds_to_free_z);
        dest.writeByte((byte)(account_upgrade_required ? 1 : 0));
        // Typed lists write a count, then each element through its own writeToParcel, without
        // class names.
        dest.writeTypedList(offers);
        dest.writeTypedList(incentives);
        dest.writeStringArray(payment_types);
        // writeParcelable records the class name and handles null, which is why the reader passes
        // a class loader.
        dest.writeParcelable(stored_card,0);
        dest.writeFloat(withdrawal_fee);
        dest.writeFloat(withdrawal_fee_threshold);
        dest.writeParcelable(paypal,0);
    }

    public static Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        public Store createFromParcel(Parcel in) {
            Store s = new Store();
            s.total_winnings = in.readInt();
            s.free_z_available = in.readByte() != 0;
            s.free_z_amount = in.readInt();
            s.free_z_cooldown = in.readInt();
            s.seconds_to_free_z = in.readInt();
            s.account_upgrade_required = in.readByte() != 0;
            // readTypedList fills the lists made by the field initialisers, using each type's
            // CREATOR in the order they were written.
            in.readTypedList(s.offers, Offer.CREATOR);
            in.readTypedList(s.incentives, Incentive.CREATOR);
            // Returns null if payment_types was null when written.
            s.payment_types = in.createStringArray();
            // Needs the nested type's class loader to resolve the class name written by
            // writeParcelable; a null card comes back as null.
            s.stored_card = in.readParcelable(StoredCard.class.getClassLoader());
            s.withdrawal_fee = in.readFloat();
            s.withdrawal_fee_threshold = in.readFloat();
            s.paypal = in.readParcelable(PayPal.class.getClassLoader());
            return s;
        }

        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
