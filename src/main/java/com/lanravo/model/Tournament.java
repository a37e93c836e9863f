/*
 * Models a tournament and its nested prizes, custom prizes, rules and live event with ticket
 * offers, built either from a React Native ReadableMap or from an Android Parcel. Each class has a
 * ReadableMap constructor, reached through static createFrom helpers that return null for null
 * input. Each also has a Parcel constructor paired with writeToParcel, and the field order of the
 * two must match exactly. Optional map fields are guarded by hasKey and isNull checks and
 * otherwise keep Java defaults. The shared UTC PARSER turns live event and offer start and end
 * strings into Dates lazily, and getValidOffers filters offers against the current time.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.lanravo.util.ReadableMapUtils;

import io.vokal.soong.annotation.Unique;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Tournament implements Parcelable {

  /**
   * Shared by LiveEvent and TicketOffer to parse their start and end strings; the static block
   * below sets its zone to UTC so the times are not read in the device zone. Parsing with a
   * ParsePosition returns null instead of throwing when the text does not match, and stops after
   * the seconds field, ignoring any trailing characters.
   */
  private static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

  /**
   * One key used for both the presence check and the read of the synchronous flag.
   */
  private static final String SYNCHRONOUS = "synchronous";

  static {
    PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @Expose
  private boolean synchronous;

  @Unique
  @Expose
  private String id;

  @Expose
  private String type;

  @Expose
  private String name;

  @Expose
  private String description;

  @Expose
  private float cash_fee;

  @Expose
  private int z_fee;

  @Expose
  private float total_cash_prize;

  @Expose
  private
  int total_z_prize;

  @Expose
  private
  int ticketz_prize;

  @Expose
  private
  List<Prize> prizes;

  @Expose
  private
  List<CustomPrize> custom_prizes;

  @Expose
  private
  int max_players;

  @Expose
  private
  String tutorial_image_url;

  @Expose
  private
  List<Rule> rules;

  @Expose
  private
  String turn_based_type;

  @Expose
  private
  String unlimited_score_type;

  @Expose
  private
  String unlimited_score_type_message;

  @Expose
  private int entries_required;

  @Expose
  private LiveEvent live_event;

  @Expose
  private String start;

  @Expose
  private String end;

  @Expose
  private String currencyCode;

  @Expose
  private boolean is_sync_completed;

  @Expose
  private boolean video_ad_entry_enabled;

  /**
   * The map constructor sets this to -1 when the key is absent or null, while a real count of 0
   * turns video ad entry off.
   */
  @Expose
  private int video_ad_entries_remaining;

  /**
   * True only when enabled and entries remain or the count is unknown: enabled with 3 remaining
   * gives true, enabled with 0 gives false, enabled with -1 gives true, and disabled gives false
   * whatever the count.
   */
  public boolean isVideoAdEntry() {
    // -1 is used when the remaining count was not provided
    return video_ad_entry_enabled && (video_ad_entries_remaining > 0 || video_ad_entries_remaining == -1);
  }

  /**
   * Builds one Tournament per element in array order; a null array gives null, not an empty list,
   * while an empty array gives an empty list.
   */
  public static ArrayList<Tournament> createFromReadableArray(ReadableArray readableArray) {
    if (readableArray == null) {
      return null;
    }
    ArrayList<Tournament> tournaments = new ArrayList<>();
    for (int i = 0; i < readableArray.size(); i++) {
      tournaments.add(new Tournament(readableArray.getMap(i)));
    }
    return tournaments;
  }

  /**
   * A null map gives null instead of a Tournament.
   */
  public static Tournament createFromReadableMap(ReadableMap readableMap) {
    if (readableMap == null) {
      return null;
    }
    return new Tournament(readableMap);
  }

  public float getCashFee() {
    return cash_fee;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  /**
   * A null field yields a new empty list each call, so adding to it does not change this
   * tournament; a non-null field is returned itself, so changes to it do.
   */
  public List<CustomPrize> getCustomPrizes() {
    return custom_prizes == null ? new ArrayList<>() : custom_prizes;
  }

  public String getDescription() {
    return description;
  }

  public String getEnd() {
    return end;
  }

  public int getEntries_required() {
    return entries_required;
  }

  public String getId() {
    return id;
  }

  public LiveEvent getLiveEvent() {
    return live_event;
  }

  public int getMaxPlayers() {
    return max_players;
  }

  public String getName() {
    return name;
  }

  /**
   * Same null handling as getCustomPrizes: a fresh empty list when prizes is null.
   */
  public List<Prize> getPrizes() {
    return prizes == null ? new ArrayList<>() : prizes;
  }

  /**
   * Same null handling as getCustomPrizes: a fresh empty list when rules is null.
   */
  public List<Rule> getRules() {
    return rules == null ? new ArrayList<>() : rules;
  }

  public String getStart() {
    return start;
  }

  public int getTicketzPrize() {
    return ticketz_prize;
  }

  public float getTotalCashPrize() {
    return total_cash_prize;
  }

  public int getTotalZPrize() {
    return total_z_prize;
  }

  public String getTurnBasedType() {
    return turn_based_type;
  }

  public String getTutorialImageUrl() {
    return tutorial_image_url;
  }

  public String getType() {
    return type;
  }

  public String getUnlimitedScoreType() {
    return unlimited_score_type;
  }

  public String getUnlimitedScoreTypeMessage() {
    return unlimited_score_type_message;
  }

  public int getZFee() {
    return z_fee;
  }

  /**
   * Cash when either the fee or the total cash prize is positive, so a free entry with a 10.0
   * total cash prize still counts as cash.
   */
  public boolean isCash() {
    return cash_fee > 0 || total_cash_prize > 0;
  }

  /**
   * custom_prizes is null when the map had no custom_prizes array; getCustomPrizes turns that into
   * an empty list, so such a tournament has no custom prize.
   */
  public boolean isCustomPrize() {
    return getCustomPrizes().size() > 0;
  }

  /**
   * The map constructor leaves live_event null when the key is missing or the nested map is null,
   * and this then returns false.
   */
  public boolean isLiveEvent() {
    return live_event != null;
  }

  public boolean isSyncCompleted() {
    return is_sync_completed;
  }

  public boolean isSynchronous() {
    return synchronous;
  }

  /**
   * Z only when a Z prize exists and the tournament is not cash: total_z_prize 500 with zero cash
   * fee and zero cash prize gives true, but the same prize with cash_fee 1.0 gives false.
   */
  public boolean isZ() {
    return total_z_prize > 0 && !isCash();
  }

  /**
   * One-way switch; nothing here resets it, and the map constructor never sets the flag, so a
   * map-built tournament starts false and only the Parcel carries a true value across.
   */
  public void setSyncCompleted() {
    this.is_sync_completed = true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Fields are written in a fixed order that the Parcel constructor reads back.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(type);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeFloat(cash_fee);
    dest.writeInt(z_fee);
    dest.writeFloat(total_cash_prize);
    dest.writeInt(total_z_prize);
    dest.writeInt(ticketz_prize);
    // writeTypedList writes each element through its own writeToParcel; the Parcel constructor
    // reads them back with Prize.CREATOR, CustomPrize.CREATOR and Rule.CREATOR in this same order.
    dest.writeTypedList(prizes);
    dest.writeTypedList(custom_prizes);
    dest.writeInt(max_players);
    dest.writeString(tutorial_image_url);
    dest.writeTypedList(rules);
    dest.writeString(turn_based_type);
    dest.writeString(unlimited_score_type);
    dest.writeString(unlimited_score_type_message);
    dest.writeInt(entries_required);
    // writeValue stores a type tag with the value, so a null live event comes back as null, and
    // the reader must supply the LiveEvent class loader.
    dest.writeValue(live_event);
    dest.writeString(start);
    dest.writeString(end);
    dest.writeString(currencyCode);
    // Each boolean takes one byte, 1 for true, and the reader treats any non-zero byte as true.
    dest.writeByte(synchronous ? (byte) 1 : (byte) 0);
    dest.writeByte(is_sync_completed ? (byte) 1 : (byte) 0);
    dest.writeByte(video_ad_entry_enabled ? (byte) 1 : (byte) 0);
    // Writing the raw count keeps the -1 unknown marker across the Parcel.
    dest.writeInt(video_ad_entries_remaining);
  }

  /**
   * Android uses this to rebuild tournaments, and TournamentCategory passes it to readTypedList
   * for its tournament list.
   */
  public static Parcelable.Creator<Tournament> CREATOR = new Creator<Tournament>() {
    @Override
    public Tournament createFromParcel(Parcel source) {
      return new Tournament(source);
    }

    @Override
    public Tournament[] newArray(int size) {
      return new Tournament[size];
    }
  };

  /**
   * Reads in exactly the order writeToParcel writes; reading one field out of place shifts every
   * later field.
   */
  private Tournament(Parcel in) {
    id = in.readString();
    type = in.readString();
    name = in.readString();
    description = in.readString();
    cash_fee = in.readFloat();
    z_fee = in.readInt();
    total_cash_prize = in.readFloat();
    total_z_prize = in.readInt();
    ticketz_prize = in.readInt();
    // Each list starts empty before readTypedList fills it, so after this constructor the list
    // fields are non-null, even when a null list was written.
    prizes = new ArrayList<>();
    in.readTypedList(prizes, Prize.CREATOR);
    custom_prizes = new ArrayList<>();
    in.readTypedList(custom_prizes, CustomPrize.CREATOR);
    max_players = in.readInt();
    tutorial_image_url = in.readString();
    rules = new ArrayList<>();
    in.readTypedList(rules, Rule.CREATOR);
    turn_based_type = in.readString();
    unlimited_score_type = in.readString();
    unlimited_score_type_message = in.readString();
    entries_required = in.readInt();
    live_event = (LiveEvent) in.readValue(LiveEvent.class.getClassLoader());
    start = in.readString();
    end = in.readString();
    currencyCode = in.readString();
    synchronous = in.readByte() != 0;
    is_sync_completed = in.readByte() != 0;
    video_ad_entry_enabled = in.readByte() != 0;
    video_ad_entries_remaining = in.readInt();
  }

  /**
   * Keys such as type, name, cash_fee, z_fee, max_players and the three arrays are read without
   * checks. Each other key is read only when present and non-null, and otherwise its field keeps
   * the Java default of 0, false or null. The exception is video_ad_entries_remaining, which falls
   * back to -1.
   */
  private Tournament(ReadableMap readableMap) {
    id = ReadableMapUtils.getLongString(readableMap, "id", "");
    type = readableMap.getString("type");
    name = readableMap.getString("name");
    description = readableMap.getString("description");
    // The map gives numbers as doubles, so fees and prizes are narrowed to float here.
    cash_fee = (float) readableMap.getDouble("cash_fee");
    z_fee = readableMap.getInt("z_fee");
    if (readableMap.hasKey("total_cash_prize") && !readableMap.isNull("total_cash_prize")) {
      total_cash_prize = (float) readableMap.getDouble("total_cash_prize");
    }
    if (readableMap.hasKey("total_z_prize") && !readableMap.isNull("total_z_prize")) {
      total_z_prize = readableMap.getInt("total_z_prize");
    }
    if (readableMap.hasKey("ticketz_prize") && !readableMap.isNull("ticketz_prize")) {
      ticketz_prize = readableMap.getInt("ticketz_prize");
    }
    // These factories return null for a null array, so the list fields can be null after this
    // constructor; the getters hide that from callers.
    prizes = Prize.createFromReadableArray(readableMap.getArray("prizes"));
    custom_prizes = CustomPrize.createFromReadableArray(readableMap.getArray("custom_prizes"));
    max_players = readableMap.getInt("max_players");
    if (readableMap.hasKey("tutorial_image_url") && !readableMap.isNull("tutorial_image_url")) {
      tutorial_image_url = readableMap.getString("tutorial_image_url");
    }
    rules = Rule.createFromReadableArray(readableMap.getArray("rules"));
    if (readableMap.hasKey("turn_based_type") && !readableMap.isNull("turn_based_type")) {
      turn_based_type = readableMap.getString("turn_based_type");
    }
    if (readableMap.hasKey("unlimited_score_type") && !readableMap.isNull("unlimited_score_type")) {
      unlimited_score_type = readableMap.getString("unlimited_score_type");
    }
    if (readableMap.hasKey("unlimited_score_type_message") && !readableMap.isNull("unlimited_score_type_message")) {
      unlimited_score_type_message = readableMap.getString("unlimited_score_type_message");
    }
    if (readableMap.hasKey("entries_required") && !readableMap.isNull("entries_required")) {
      entries_required = readableMap.getInt("entries_required");
    }
    // Only presence is checked, not null; LiveEvent.createFromReadableMap turns a null map into a
    // null live event.
    if (readableMap.hasKey("live_event")) {
      live_event = LiveEvent.createFromReadableMap(readableMap.getMap("live_event"));
    }
    // Unlike most optional keys here, synchronous is checked for presence only, not for a null
    // value.
    if (readableMap.hasKey(SYNCHRONOUS)) {
      synchronous = readableMap.getBoolean(SYNCHRONOUS);
    }
    if (readableMap.hasKey("start") && !readableMap.isNull("start")) {
      start = readableMap.getString("start");
    }
    if (readableMap.hasKey("end") && !readableMap.isNull("end")) {
      end = readableMap.getString("end");
    }
    if (readableMap.hasKey("video_ad_entry_enabled") && !readableMap.isNull("video_ad_entry_enabled")) {
      video_ad_entry_enabled = readableMap.getBoolean("video_ad_entry_enabled");
    }
    if (readableMap.hasKey("video_ad_entries_remaining") && !readableMap.isNull("video_ad_entries_remaining")) {
      video_ad_entries_remaining = readableMap.getInt("video_ad_entries_remaining");
    } else {
      // An absent or null count becomes -1, which isVideoAdEntry reads as unknown and so allows
      // entry whenever the feature is enabled.
      video_ad_entries_remaining = -1;
    }
    // The map key is currency_code, while the field is named currencyCode.
    if (readableMap.hasKey("currency_code") && !readableMap.isNull("currency_code")) {
      currencyCode = readableMap.getString("currency_code");
    }
  }

  /**
   * Non-monetary prize for one finishing position, with an estimated value; compareTo orders these
   * by position.
   */
  public static class CustomPrize implements Parcelable, Comparable<CustomPrize> {

    private String name;

    private int position;

    private String description;

    private float estimated_value;

    /**
     * Returns null for a null array, which Tournament.getCustomPrizes turns into an empty list.
     */
    public static ArrayList<CustomPrize> createFromReadableArray(ReadableArray readableArray) {
      if (readableArray == null) {
        return null;
      }
      ArrayList<CustomPrize> prizes = new ArrayList<>();
      for (int i = 0; i < readableArray.size(); i++) {
        prizes.add(new CustomPrize(readableArray.getMap(i)));
      }
      return prizes;
    }

    public static CustomPrize createFromReadableMap(ReadableMap readableMap) {
      if (readableMap == null) {
        return null;
      }
      return new CustomPrize(readableMap);
    }

    public String getDescription() {
      return description;
    }

    public float getEstimatedValue() {
      return estimated_value;
    }

    public String getName() {
      return name;
    }

    public int getPosition() {
      return position;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name);
      dest.writeInt(position);
      dest.writeString(description);
      dest.writeFloat(estimated_value);
    }

    private CustomPrize(Parcel in) {
      this.name = in.readString();
      this.position = in.readInt();
      this.description = in.readString();
      this.estimated_value = in.readFloat();
    }

    @Override
    public int compareTo(CustomPrize another) {
      // Ascending by position: position 1 sorts before position 3 because 1 minus 3 is negative.
      return position - another.position;
    }

    /**
     * All four keys are read without presence checks; estimated_value is narrowed from double to
     * float.
     */
    private CustomPrize(ReadableMap readableMap) {
      name = readableMap.getString("name");
      position = readableMap.getInt("position");
      description = readableMap.getString("description");
      estimated_value = (float) readableMap.getDouble("estimated_value");
    }

    public static Parcelable.Creator<CustomPrize> CREATOR = new Creator<CustomPrize>() {
      @Override
      public CustomPrize createFromParcel(Parcel source) {
        return new CustomPrize(source);
      }

      @Override
      public CustomPrize[] newArray(int size) {
        return new CustomPrize[size];
      }
    };
  }

  /**
   * Event attached to a tournament, with links, an age limit, registration state and ticket
   * offers, plus parsed start and end Dates cached on first use and not written to the Parcel.
   */
  public static class LiveEvent implements Parcelable {

    private String id;

    private String name;

    private String description;

    /**
     * Boxed so that a null value from the map stays null rather than becoming 0.
     */
    private Integer entries;

    private String logo;

    private String start;

    private String end;

    private String event_url;

    private String stream_url;

    private String signup_url;

    private Integer minimum_age;

    private boolean subscribed;

    private boolean user_registered;

    private String share_message;

    /**
     * Lazy caches for getEndDate and getStartDate; they stay null until a parse succeeds.
     */
    private Date endAtDate;

    private Date startedAtDate;

    private List<TicketOffer> ticket_offers;

    /**
     * Set only through setMatch_code_entered; neither constructor nor writeToParcel touches it, so
     * it is not carried through a Parcel.
     */
    private String match_code_entered;

    private boolean match_code_required;

    /**
     * A null map gives null, which is how Tournament ends up with no live event.
     */
    public static LiveEvent createFromReadableMap(ReadableMap readableMap) {
      if (readableMap == null) {
        return null;
      }
      return new LiveEvent(readableMap);
    }

    /**
     * Reads entries and minimum_age with readValue, as writeToParcel writes them, so a null value
     * keeps its place; both sides must change together.
     */
    public LiveEvent(Parcel in) {
      this.id = in.readString();
      this.name = in.readString();
      this.description = in.readString();
      this.entries = (Integer) in.readValue(Integer.class.getClassLoader());
      this.logo = in.readString();
      this.start = in.readString();
      this.end = in.readString();
      this.event_url = in.readString();
      this.stream_url = in.readString();
      this.signup_url = in.readString();
      this.minimum_age = (Integer) in.readValue(Integer.class.getClassLoader());
      this.subscribed = in.readByte() != 0;
      this.user_registered = in.readByte() != 0;
      this.share_message = in.readString();
      this.ticket_offers = new ArrayList<>();
      // Offers are read into a new empty list, so after a Parcel round trip ticket_offers is
      // non-null even if it was null when written.
      in.readTypedList(ticket_offers, TicketOffer.CREATOR);
      this.match_code_required = in.readByte() != 0;
    }

    public String getDescription() {
      return description;
    }

    public String getEnd() {
      return end;
    }

    /**
     * Parses end once with the shared UTC PARSER and caches the Date; a failed parse returns null,
     * nothing is cached, and the next call parses again.
     */
    public Date getEndDate() {
      if (endAtDate == null) {
        endAtDate = PARSER.parse(end, new ParsePosition(0));
      }
      return endAtDate;
    }

    public Integer getEntries() {
      return entries;
    }

    public String getEvent_url() {
      return event_url;
    }

    public String getId() {
      return id;
    }

    public String getLogo() {
      return logo;
    }

    public String getMatch_code_entered() {
      return match_code_entered;
    }

    public Integer getMinimum_age() {
      return minimum_age;
    }

    public String getName() {
      return name;
    }

    public String getShare_message() {
      return share_message;
    }

    public String getSignup_url() {
      return signup_url;
    }

    public String getStart() {
      return start;
    }

    /**
     * Same lazy parse and cache as getEndDate, applied to start.
     */
    public Date getStartDate() {
      if (startedAtDate == null) {
        startedAtDate = PARSER.parse(start, new ParsePosition(0));
      }
      return startedAtDate;
    }

    public String getStream_url() {
      return stream_url;
    }

    public List<TicketOffer> getTicket_offers() {
      return ticket_offers;
    }

    /**
     * Keeps offers whose window includes now, both ends inclusive; an event sent without offers
     * has none, and an offer whose dates do not parse is left out.
     */
    public List<TicketOffer> getValidOffers() {
      final List<TicketOffer> offers = new ArrayList<>();
      if (ticket_offers == null) {
        return offers;
      }
      // Now is read once, so every offer is compared to the same instant; an offer whose start or
      // end equals that instant still passes.
      Date now = new Date();
      for (TicketOffer offer : ticket_offers) {
        if (offer.getStartDate() != null && offer.getEndDate() != null
            && offer.getStartDate().compareTo(now) <= 0 && offer.getEndDate().compareTo(now) >= 0) {
          offers.add(offer);
        }
      }
      return offers;
    }

    public boolean isMatch_code_required() {
      return match_code_required;
    }

    public boolean isSubscribed() {
      return subscribed;
    }

    public boolean isUser_registered() {
      return user_registered;
    }

    public void setEntries(Integer entries) {
      this.entries = entries;
    }

    public void setMatch_code_entered(String match_code_entered) {
      this.match_code_entered = match_code_entered;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Offer within a live event, with an amount, an entry count and a start and end window that
     * getValidOffers checks against the current time.
     */
    public static class TicketOffer implements Parcelable {

      private String id;

      private String title;

      private float amount;

      private String start;

      private String end;

      private int entries;

      private Date endAtDate;

      private Date startedAtDate;

      /**
       * Returns null for a null array; LiveEvent.getValidOffers treats that as having no offers.
       */
      public static ArrayList<TicketOffer> createFromReadableArray(ReadableArray readableArray) {
        if (readableArray == null) {
          return null;
        }
        ArrayList<TicketOffer> ticketOffers = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
          ticketOffers.add(new TicketOffer(readableArray.getMap(i)));
        }
        return ticketOffers;
      }

      public float getAmount() {
        return amount;
      }

      public String getEnd() {
        return end;
      }

      /**
       * Same lazy parse and cache as LiveEvent.getEndDate, using the shared PARSER.
       */
      public Date getEndDate() {
        if (endAtDate == null) {
          endAtDate = PARSER.parse(end, new ParsePosition(0));
        }
        return endAtDate;
      }

      public int getEntries() {
        return entries;
      }

      public String getId() {
        return id;
      }

      public String getStart() {
        return start;
      }

      /**
       * Same lazy parse and cache as getEndDate, applied to start.
       */
      public Date getStartDate() {
        if (startedAtDate == null) {
          startedAtDate = PARSER.parse(start, new ParsePosition(0));
        }
        return startedAtDate;
      }

      public String getTitle() {
        return title;
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeFloat(this.amount);
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeInt(this.entries);
      }

      public TicketOffer(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.amount = in.readFloat();
        this.start = in.readString();
        this.end = in.readString();
        this.entries = in.readInt();
      }

      /**
       * All keys are read without presence checks; start and end are kept as strings and parsed
       * only when their Dates are requested.
       */
      private TicketOffer(ReadableMap readableMap) {
        id = ReadableMapUtils.getLongString(readableMap, "id", "");
        title = readableMap.getString("title");
        amount = (float) readableMap.getDouble("amount");
        start = readableMap.getString("start");
        end = readableMap.getString("end");
        entries = readableMap.getInt("entries");
      }

      public static final Creator<TicketOffer> CREATOR = new Creator<TicketOffer>() {
        @Override
        public TicketOffer createFromParcel(Parcel source) {
          return new TicketOffer(source);
        }

        @Override
        public TicketOffer[] newArray(int size) {
          return new TicketOffer[size];
        }
      };
    }

    /**
     * Fields go in the order the Parcel constructor reads them; match_code_entered and the cached
     * Dates are not written, so the Dates are parsed again after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.id);
      dest.writeString(this.name);
      dest.writeString(this.description);
      dest.writeValue(this.entries);
      dest.writeString(this.logo);
      dest.writeString(this.start);
      dest.writeString(this.end);
      dest.writeString(this.event_url);
      dest.writeString(this.stream_url);
      dest.writeString(this.signup_url);
      dest.writeValue(this.minimum_age);
      dest.writeByte(subscribed ? (byte) 1 : (byte) 0);
      dest.writeByte(user_registered ? (byte) 1 : (byte) 0);
      dest.writeString(this.share_message);
      dest.writeTypedList(this.ticket_offers);
      dest.writeByte(match_code_required ? (byte) 1 : (byte) 0);
    }

    /**
     * entries and minimum_age become null when their map value is null; all other keys are read
     * without presence checks.
     */
    public LiveEvent(ReadableMap readableMap) {
      this.id = ReadableMapUtils.getLongString(readableMap, "id", "0");
      this.name = readableMap.getString("name");
      this.description = readableMap.getString("description");
      this.entries = readableMap.isNull("entries") ? null : readableMap.getInt("entries");
      this.logo = readableMap.getString("logo");
      this.start = readableMap.getString("start");
      this.end = readableMap.getString("end");
      this.event_url = readableMap.getString("event_url");
      this.stream_url = readableMap.getString("stream_url");
      this.signup_url = readableMap.getString("signup_url");
      this.minimum_age = readableMap.isNull("minimum_age") ? null : readableMap.getInt("minimum_age");
      this.subscribed = readableMap.getBoolean("subscribed");
      this.user_registered = readableMap.getBoolean("user_registered");
      this.share_message = readableMap.getString("share_message");
      // ticket_offers is null when the array is null, and getValidOffers then returns an empty
      // list.
      this.ticket_offers = TicketOffer.createFromReadableArray(readableMap.getArray("ticket_offers"));
      this.match_code_required = readableMap.getBoolean("match_code_required");
    }

    public static final Creator<LiveEvent> CREATOR = new Creator<LiveEvent>() {
      @Override
      public LiveEvent createFromParcel(Parcel source) {
        return new LiveEvent(source);
      }

      @Override
      public LiveEvent[] newArray(int size) {
        return new LiveEvent[size];
      }
    };
  }

  /**
   * Cash and Z amounts for one finishing position; compareTo sorts ascending by position.
   */
  public static class Prize implements Parcelable, Comparable<Prize> {

    private float cash_prize;

    private int z_prize;

    private int position;

    public static ArrayList<Prize> createFromReadableArray(ReadableArray readableArray) {
      if (readableArray == null) {
        return null;
      }
      ArrayList<Prize> prizes = new ArrayList<>();
      for (int i = 0; i < readableArray.size(); i++) {
        prizes.add(new Prize(readableArray.getMap(i)));
      }
      return prizes;
    }

    public static Prize createFromReadableMap(ReadableMap readableMap) {
      if (readableMap == null) {
        return null;
      }
      return new Prize(readableMap);
    }

    public float getCashPrize() {
      return cash_prize;
    }

    public int getPosition() {
      return position;
    }

    public int getZPrize() {
      return z_prize;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Order must match the Parcel constructor below: cash prize, then Z prize, then position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(cash_prize);
      dest.writeInt(z_prize);
      dest.writeInt(position);
    }

    private Prize(Parcel in) {
      cash_prize = in.readFloat();
      z_prize = in.readInt();
      position = in.readInt();
    }

    @Override
    public int compareTo(Prize another) {
      // Ascending by position: position 2 sorts before position 5 because 2 minus 5 is negative.
      return position - another.position;
    }

    /**
     * All three keys are read without presence checks; the cash prize is narrowed from double to
     * float.
     */
    private Prize(ReadableMap readableMap) {
      cash_prize = (float) readableMap.getDouble("cash_prize");
      z_prize = readableMap.getInt("z_prize");
      position = readableMap.getInt("position");
    }

    public static Parcelable.Creator<Prize> CREATOR = new Creator<Prize>() {
      @Override
      public Prize createFromParcel(Parcel source) {
        return new Prize(source);
      }

      @Override
      public Prize[] newArray(int size) {
        return new Prize[size];
      }
    };
  }

  /**
   * Name and value string pair for one rule of the tournament.
   */
  public static class Rule implements Parcelable {

    private String name;

    private String value;

    public static ArrayList<Rule> createFromReadableArray(ReadableArray readableArray) {
      if (readableArray == null) {
        return null;
      }
      ArrayList<Rule> rules = new ArrayList<>();
      for (int i = 0; i < readableArray.size(); i++) {
        rules.add(new Rule(readableArray.getMap(i)));
      }
      return rules;
    }

    public static Rule createFromReadableMap(ReadableMap readableMap) {
      if (readableMap == null) {
        return null;
      }
      return new Rule(readableMap);
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name);
      dest.writeString(value);
    }

    private Rule(Parcel in) {
      name = in.readString();
      value = in.readString();
    }

    /**
     * Both keys are read without presence checks.
     */
    private Rule(ReadableMap readableMap) {
      name = readableMap.getString("name");
      value = readableMap.getString("value");
    }

    public static final Creator<Rule> CREATOR = new Creator<Rule>() {
      @Override
      public Rule createFromParcel(Parcel source) {
        return new Rule(source);
      }

      @Override
      public Rule[] newArray(int size) {
        return new Rule[size];
      }
    };
  }
}
