/*
 * Most nested enums here give each constant an explicit integer code, stored in mValue and
 * returned by getValue, and a static of(int) that maps a code back to a constant through a switch.
 * Every of(int) has a default branch that returns a fallback constant, so unknown, negative or
 * out-of-range codes never throw. Several enums also convert to and from display text. Some read
 * the labels from a passed Context, some from the activity reached through FragmentUtil.getTop(),
 * and the rest use fixed strings. Every fromString compares case-insensitively and falls back to a
 * default when nothing matches. Each one calls equalsIgnoreCase on its argument, so a null string
 * throws NullPointerException.
 */
package com.pridalor.nm.model;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

/**
 * Holds only nested enums and no state of its own. Nested enums are implicitly static, so the
 * static modifier written on some of them changes nothing.
 */
public class Types {
	
	public enum ViewType {
		VIEW_LIST(0),
		VIEW_MONTH(1);
		
		/**
		 * The integer code given in the constant's declaration. It is returned by getValue and is
		 * what of(int) switches on; in most enums it equals ordinal(), but the code, not the
		 * ordinal, is what callers exchange.
		 */
		private int mValue;

		ViewType(int value) {
			mValue = value;
		}
		
		/**
		 * Only code 0 gives VIEW_LIST; every other code, e.g. 1, 5 or -1, gives VIEW_MONTH. Both
		 * branches overwrite the initial assignment.
		 */
		public static ViewType of(int ordinalValue){
			ViewType result = VIEW_MONTH;
			switch(ordinalValue){
			case 0:
				result = VIEW_LIST; 
				break;
			default:
				result = VIEW_MONTH;
				break;
			}
			return result;
		}

		public int getValue() {
			return mValue;
		}
	};
	
	public enum MemberFilterType {
		ALL(0),
		PROSPECT(1),
		CUSTOMER(2),
		DISTRIBUTOR(3),
        /**
         * Its code 9 differs from its ordinal 4, so getValue() and ordinal() cannot be swapped for
         * this constant.
         */
        DISTRIBUTOR2(9);
		
		private int mValue;

		MemberFilterType(int value) {
			mValue = value;
		}
		
		/**
		 * Codes 3 and 9 both map to DISTRIBUTOR, so of(DISTRIBUTOR2.getValue()) returns
		 * DISTRIBUTOR rather than DISTRIBUTOR2. Any code other than 1, 2, 3 or 9 gives ALL.
		 */
		public static MemberFilterType of(int ordinalValue){
			MemberFilterType result = ALL;
			switch(ordinalValue){
			case 1:
				result = PROSPECT; 
				break;
			case 2:
				result = CUSTOMER; 
				break;
			case 3:
            case 9:
				result = DISTRIBUTOR; 
				break;
			default:
				result = ALL;
				break;
			}
			return result;
		}

		public int getValue() {
			return mValue;
		}
	};
	
	public enum AlertFilterType {
		NEW_AND_READ(0),
		NEW(1),
		DELETED(2);
		
		private int mValue;

		AlertFilterType(int value) {
			mValue = value;
		}
		
		/**
		 * Codes 1 and 2 map directly; any other code, e.g. 3 or -1, gives NEW_AND_READ, the code-0
		 * constant.
		 */
		public static AlertFilterType of(int ordinalValue){
			AlertFilterType result = NEW_AND_READ;
			switch(ordinalValue){
			case 1:
				result = NEW; 
				break;
			case 2:
				result = DELETED; 
				break;
			default:
				result = NEW_AND_READ;
				break;
			}
			return result;
		}

		public int getValue() {
			return mValue;
		}
	};
	
	public enum InvitationFilterType {
		ALL(0),
		ACTIVATED(1),
		NOTACTIVATED(2),
		UNDELIVERABLE(3);
		
		private int mValue;

		InvitationFilterType(int value) {
			mValue = value;
		}
		
		/**
		 * Codes 1 to 3 map one to one; anything else gives ALL, the code-0 constant.
		 */
		public static InvitationFilterType of(int ordinalValue){
			InvitationFilterType result = ALL;
			switch(ordinalValue){
			case 1:
				result = ACTIVATED; 
				break;
			case 2:
				result = NOTACTIVATED; 
				break;
			case 3:
				result = UNDELIVERABLE; 
				break;
			default:
				result = ALL;
				break;
			}
			return result;
		}

		public int getValue() {
			return mValue;
		}
	};
	
	/**
	 * These codes differ from MemberFilterType for constants with the same name: CUSTOMER is 0
	 * here but 2 there, and PROSPECT is 2 here but 1 there, so a code from one enum must not be
	 * read with the other's of.
	 */
	public enum RoleType {
		CUSTOMER(0),
		DISTRIBUTOR(1),
		PROSPECT(2),
		NONE(3),
        DISTRIBUTOR2(9);

		private int mValue;

		RoleType(int value) {
			mValue = value;
		}
		/**
		 * Case 9 falls through into case 1, so codes 1 and 9 both give DISTRIBUTOR and
		 * DISTRIBUTOR2 is never returned. Unknown codes give CUSTOMER, the code-0 constant.
		 */
		public static RoleType of(int ordinalValue) {
			RoleType result = CUSTOMER;
			switch (ordinalValue) {
            case 9:
			case 1:
				result = DISTRIBUTOR;
				break;
			case 2:
				result = PROSPECT;
				break;
			case 3:
				result = NONE;
				break;
			default:
				result = CUSTOMER;
				break;
			}
			return result;
		}

		public int getValue() {
			return mValue;
		}
		
		/**
		 * Switches on mValue, so DISTRIBUTOR and DISTRIBUTOR2 share the distributor label, and
		 * NONE yields an empty result. The distributor label is returned as stored. The prospect
		 * and customer labels are upper-cased with the default locale.
		 */
		public String toString(Context context) {
			String strRoleType = "";
			switch (mValue) {
            case 9:
			case 1:
				strRoleType = context.getString(R.string.DISTRIBUTOR_LBL);
				break;
			case 2:
				strRoleType = context.getString(R.string.MEMBER_PROSPECT_LBL).toUpperCase();
				break;
			case 3:
				strRoleType = "";
				break;
			default:
				strRoleType = context.getString(R.string.CUSTOMER_LBL).toUpperCase();
				break;
			}
			return strRoleType;
		}
	}
	
	
	public enum AlertStatusType {
		UNREAD(0),
		READ(1),
		DELETED(2);

		private int mValue;

		AlertStatusType(int value) {
			mValue = value;
		}
		/**
		 * Unknown codes give UNREAD. The codes line up with AlertFilterType only in part: 2 is
		 * DELETED in both, but 1 is READ here and NEW there.
		 */
		public static AlertStatusType of(int ordinalValue) {
			AlertStatusType result = UNREAD;
			switch (ordinalValue) {
			case 1:
				result = READ;
				break;
			case 2:
				result = DELETED;
				break;
			default:
				result = UNREAD;
				break;
			}
			return result;
		}

		public int getValue() {
			return mValue;
		}
	}
	
	public enum HelperStatusType {
		PENDING(0),
		ACCEPTED(1);

		private int mValue;

		
		HelperStatusType(int value) {
			mValue = value;
		}
		/**
		 * Only code 1 gives ACCEPTED; every other code gives PENDING.
		 */
		public static HelperStatusType of(int ordinalValue) {
			HelperStatusType eResult = PENDING;
			switch (ordinalValue) {
			case 1:
				eResult = ACCEPTED;
				break;
			default:
				eResult = PENDING;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
		
		/**
		 * Overrides Enum.toString, so string concatenation and String.valueOf on a constant also
		 * go through here and depend on FragmentUtil.getTop() reaching an activity. Code 1 shows
		 * the active label and every other code shows the pending label, both upper-cased. The
		 * result is display text, not the constant name, so Enum.valueOf cannot parse it back.
		 */
		@Override
		public String toString() {
			String strHelperStatusType = "";
			switch (mValue) {
			case 1:
				strHelperStatusType = FragmentUtil.getTop().getActivity().getString(R.string.ACTIVE_LBL).toUpperCase();
				break;
			default:
				strHelperStatusType = FragmentUtil.getTop().getActivity().getString(R.string.PENDING_LBL).toUpperCase();
				break;
			}
			return strHelperStatusType;
		}
	}
	
	public enum InvitationMethodType {
		EMAIL(0),
		TEXT(1),
		BOTH(2),
        WHATSAPP(3),
        WHATSAPPBOTH(4),
        NONE(5);

		private int mValue;

		InvitationMethodType(int value) {
			mValue = value;
		}
		/**
		 * Codes 0 to 5 map one to one; anything else falls back to EMAIL, e.g. of(6) or of(-1).
		 */
		public static InvitationMethodType of(int ordinalValue) {
			InvitationMethodType eResult = EMAIL;
			switch (ordinalValue) {
			case 1:
				eResult = TEXT;
				break;
			case 2:
				eResult = BOTH;
				break;
            case 3:
                eResult = WHATSAPP;
                break;
            case 4:
                eResult = WHATSAPPBOTH;
                break;
            case 5:
                eResult = NONE;
                break;
			default:
				eResult = EMAIL;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
	}
    /**
     * WHATSAPP is code 1 here but code 3 in InvitationMethodType, so codes must not be passed
     * between the two enums.
     */
    public enum InvitationMethodApps {
        NONE(0),
        WHATSAPP(1);

        private int mValue;

        InvitationMethodApps(int value) {
            mValue = value;
        }
        public static InvitationMethodApps of(int ordinalValue) {
            InvitationMethodApps eResult = NONE;
            switch (ordinalValue) {
                case 1:
                    eResult = WHATSAPP;
                    break;
                default:
                    eResult = NONE;
                    break;
            }
            return eResult;
        }

        public int getValue() {
            return mValue;
        }
    }
	
	public enum InvitationMethodSendTo {
		NONE(0),
		ONLY_EMAIL(1),
		ONLY_PHONE(2),
		BOTH(3);
        private int mValue;

        InvitationMethodSendTo(int value) {
            mValue = value;
        }
        /**
         * BOTH is code 3 here while InvitationMethodType.BOTH is code 2. Codes outside 1 to 3 give
         * NONE.
         */
        public static InvitationMethodSendTo of(int ordinalValue) {
            InvitationMethodSendTo eResult = NONE;
            switch (ordinalValue) {
                case 1:
                    eResult = ONLY_EMAIL;
                    break;
                case 2:
                    eResult = ONLY_PHONE;
                    break;
                case 3:
                    eResult = BOTH;
                    break;
                default:
                    eResult = NONE;
                    break;
            }
            return eResult;
        }

        public int getValue() {
            return mValue;
        }
	}
	
	public enum EventGlobalType {
		NO(0),
		YES(1);
		private int mValue;

		EventGlobalType(int value) {
			mValue = value;
		}
		/**
		 * Only code 1 gives YES; every other code gives NO.
		 */
		public static EventGlobalType of(int ordinalValue) {
			EventGlobalType eResult = NO;
			switch (ordinalValue) {
			case 1:
				eResult = YES;
				break;
			default:
				eResult = NO;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
		
		/**
		 * Builds the display text by lower-casing the yes or no label and passing it to
		 * Lib.capitalizeFirstLetter. fromString rebuilds the text in the same way before
		 * comparing, so the two methods agree only while both use the same steps.
		 */
		@Override
		public String toString() {
			String strEventGlobalType = "";
			switch (mValue) {
			case 1:
				strEventGlobalType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.YES_LBL).toLowerCase());
				break;
			default:
				strEventGlobalType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.NO_LBL).toLowerCase());
				break;
			}
			return strEventGlobalType;
		}
		
		/**
		 * Defaults to YES, unlike of(int), which defaults to NO, so a string that matches neither
		 * label yields YES. The NO label is tested first, and each test fetches the label again
		 * through FragmentUtil.getTop().
		 */
		public static EventGlobalType fromString(String string) {
			EventGlobalType eResult = YES;
			if (string.equalsIgnoreCase(Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.NO_LBL).toLowerCase()))) 
				eResult = NO;			
			else if (string.equalsIgnoreCase(Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.YES_LBL).toLowerCase())))
				eResult = YES;
			return eResult;
		}
	}
	
	public enum EventPublicType {
		NO(0),
		YES(1);
		private int mValue;

		EventPublicType(int value) {
			mValue = value;
		}
		/**
		 * Same codes and fallback as EventGlobalType.of: code 1 gives YES and every other code
		 * gives NO.
		 */
		public static EventPublicType of(int ordinalValue) {
			EventPublicType eResult = NO;
			switch (ordinalValue) {
			case 1:
				eResult = YES;
				break;
			default:
				eResult = NO;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
		
		/**
		 * Builds the same capitalized yes or no text as EventGlobalType.toString. It also
		 * overrides Enum.toString, so implicit string conversion needs an activity through
		 * FragmentUtil.getTop().
		 */
		@Override
		public String toString() {
			String strEventPublicType = "";
			switch (mValue) {
			case 1:
				strEventPublicType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.YES_LBL).toLowerCase());
				break;
			default:
				strEventPublicType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.NO_LBL).toLowerCase());
				break;
			}
			return strEventPublicType;
		}

		/**
		 * As in EventGlobalType.fromString, unmatched text gives YES while unknown codes in
		 * of(int) give NO, so the two entry points have different fallbacks.
		 */
		public static EventPublicType fromString(String string) {
			EventPublicType eResult = YES;
			if (string.equalsIgnoreCase(Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.NO_LBL).toLowerCase()))) 
				eResult = NO;			
			else if (string.equalsIgnoreCase(Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.YES_LBL).toLowerCase())))
				eResult = YES;
			return eResult;
		}
	}
	
	public enum ToggleStateType {
		NOT_CHECKED(0),
		CHECKED(1),
        HIDDEN(2);

		private int mValue;

		
		ToggleStateType(int value) {
			mValue = value;
		}
		/**
		 * HIDDEN is code 2. Any code other than 1 or 2 gives NOT_CHECKED.
		 */
		public static ToggleStateType of(int ordinalValue) {
			ToggleStateType eResult = NOT_CHECKED;
			switch (ordinalValue) {
			case 1:
				eResult = CHECKED;
				break;
            case 2:
                eResult = HIDDEN;
                break;
			default:
				eResult = NOT_CHECKED;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
	}
	
	public enum EventType {
		GEOGRAPHIC(0),
		TELEPHONE(1),
		WEB(2),
		ALL(3);
		
		private int mValue;

		
		EventType(int value) {
			mValue = value;
		}
		/**
		 * Codes 1 to 3 map one to one; anything else gives GEOGRAPHIC, the code-0 constant.
		 */
		public static EventType of(int ordinalValue) {
			EventType eResult = GEOGRAPHIC;
			switch (ordinalValue) {
			case 1:
				eResult = TELEPHONE;
				break;
			case 2:
				eResult = WEB;
				break;
			case 3:
				eResult = ALL;
				break;
			default:
				eResult = GEOGRAPHIC;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
		
		/**
		 * Code 1 shows the phone label and code 2 the internet label, so the displayed names
		 * differ from the constant names TELEPHONE and WEB. Every label is upper-cased with the
		 * default locale.
		 */
		@Override
		public String toString() {
			String strEventType = "";
			switch (mValue) {
			case 1:
				strEventType = FragmentUtil.getTop().getActivity().getString(R.string.PHONE_LBL).toUpperCase();
				break;
			case 2:
				strEventType = FragmentUtil.getTop().getActivity().getString(R.string.INTERNET_LBL).toUpperCase();
				break;
			case 3:
				strEventType = FragmentUtil.getTop().getActivity().getString(R.string.ALL_LBL).toUpperCase();
				break;
			default:
				strEventType = FragmentUtil.getTop().getActivity().getString(R.string.GEOGRAPHIC_LBL).toUpperCase();
				break;
			}
			return strEventType;
		}
		
		/**
		 * Fetches the activity once and reuses it for every comparison. Only the geographic, phone
		 * and internet labels are tested. Anything else, including the ALL label, returns
		 * GEOGRAPHIC, so fromString(ALL.toString()) gives GEOGRAPHIC.
		 */
		public static EventType fromString(String string) {
			FragmentActivity activity = FragmentUtil.getTop().getActivity();
			EventType eResult = GEOGRAPHIC;
			if (string.equalsIgnoreCase(activity.getString(R.string.GEOGRAPHIC_LBL).toUpperCase())) 
				eResult = GEOGRAPHIC;
			else if (string.equalsIgnoreCase(activity.getString(R.string.PHONE_LBL).toUpperCase()))
				eResult = TELEPHONE;
			else if (string.equalsIgnoreCase(activity.getString(R.string.INTERNET_LBL).toUpperCase()))
				eResult = WEB;
			return eResult;
		}
		
		/**
		 * Picks labels by the same switch as toString, but lower-cases each one and passes it to
		 * Lib.capitalizeFirstLetter instead of upper-casing it.
		 */
		public String toInitCapString() {
			String strEventType = "";
			switch (mValue) {
			case 1:
				strEventType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.PHONE_LBL).toLowerCase());
				break;
			case 2:
				strEventType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.INTERNET_LBL).toLowerCase());
				break;
			case 3:
				strEventType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.ALL_LBL).toLowerCase());
				break;
			default:
				strEventType = Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.GEOGRAPHIC_LBL).toLowerCase());
				break;
			}
			return strEventType;
		}
		
		/**
		 * Orders the labels ALL, GEOGRAPHIC, PHONE, INTERNET, which is not code order. Index 0
		 * holds the ALL label while code 0 is GEOGRAPHIC, and index 3 holds the internet label
		 * while code 3 is ALL. Passing an index straight to of therefore gives a different
		 * constant: index 1 is the geographic label, but of(1) is TELEPHONE.
		 */
		public static String[] toStringArray() {
			String[] returnArray = {
					Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.ALL_LBL).toLowerCase()),
					Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.GEOGRAPHIC_LBL).toLowerCase()),
					Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.PHONE_LBL).toLowerCase()),
					Lib.capitalizeFirstLetter(FragmentUtil.getTop().getActivity().getString(R.string.INTERNET_LBL).toLowerCase())};
			return returnArray;
		}
	}
	
	public enum EventAudienceType {
		EVERYONE(0),
		DISTRIBUTOR_ONLY(1);
		
		private int mValue;

		
		EventAudienceType(int value) {
			mValue = value;
		}
		/**
		 * Only code 1 gives DISTRIBUTOR_ONLY; every other code gives EVERYONE.
		 */
		public static EventAudienceType of(int ordinalValue) {
			EventAudienceType eResult = EVERYONE;
			switch (ordinalValue) {
			case 1:
				eResult = DISTRIBUTOR_ONLY;
				break;
			default:
				eResult = EVERYONE;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
		
		/**
		 * DISTRIBUTOR_ONLY shows the DISTRIBUTOR2_LBL text rather than the DISTRIBUTOR_LBL used by
		 * RoleType. Labels are returned without any change of case.
		 */
		public String toString(Context context) {
			String strEventAudienceType = "";
			switch (mValue) {
			case 1:
				strEventAudienceType = context.getString(R.string.DISTRIBUTOR2_LBL);
				break;
			default:
				strEventAudienceType = context.getString(R.string.EVERYONE_LBL);
				break;
			}
			return strEventAudienceType;
		}
		
		/**
		 * Compares against the labels exactly as toString returns them, ignoring case, so the pair
		 * round-trips for both constants. Unmatched text gives EVERYONE, the same fallback as
		 * of(int).
		 */
		public static EventAudienceType fromString(Context context, String string) {
			EventAudienceType eResult = EVERYONE;
			if (string.equalsIgnoreCase(context.getString(R.string.EVERYONE_LBL))) 
				eResult = EVERYONE;
			else if (string.equalsIgnoreCase(context.getString(R.string.DISTRIBUTOR2_LBL)))
				eResult = DISTRIBUTOR_ONLY;
			return eResult;
		}
	}
	
	public enum EventAttendingType {
		INVITED(0),
		ATTENDING(1),
		NOTINVITED(2);
		
		private int mValue;

		
		EventAttendingType(int value) {
			mValue = value;
		}
		/**
		 * Codes 1 and 2 map directly; any other code gives INVITED, the code-0 constant.
		 */
		public static EventAttendingType of(int ordinalValue) {
			EventAttendingType eResult = INVITED;
			switch (ordinalValue) {
			case 1:
				eResult = ATTENDING;
				break;
			case 2:
				eResult = NOTINVITED;
				break;
			default:
				eResult = INVITED;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
	}
	
	
	public static enum ThreeWayCallFilterType {
		
		ALL(0),
		ACTIVE(1),
		PENDING(2);
		
		private int mValue;

		
		ThreeWayCallFilterType(int value) {
			mValue = value;
		}
		/**
		 * Codes 1 and 2 give ACTIVE and PENDING; any other code gives ALL.
		 */
		public static ThreeWayCallFilterType of(int ordinalValue) {
			ThreeWayCallFilterType eResult = ALL;
			switch (ordinalValue) {
			case 1:
				eResult = ACTIVE;
				break;
			case 2:
				eResult = PENDING;
				break;
			default:
				eResult = ALL;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
	}
	
	/**
	 * This enum and the next three carry no integer code and no of method, so outside the enum a
	 * constant can be identified only by ordinal() or name(), and reordering the constants changes
	 * their ordinals.
	 */
	public static enum ImageType {
    	NONE, PHOTO, VIDEO
    }
	
	public enum HttpListenerState {
		START,
		RECEIVE,
		FINISH,
		FAILURE
	}
	
	public static enum SuccessStatus {
		UNKNOWN,
        SUCCESS,
		PROGRESS,
		FAIL
	}
	
	public static enum EnrollViewType {
		ENROLL_TYPE(0),
		ENROLL_PACKAGELIST(1),
		ENROLL_PACKAGEDETAIL(2),
		ENROLL_LICENSE(3),
		ENROLL_CONTACTINFO(4),
		ENROLL_ADDRESSINFO(5),
		ENROLL_DISTRIBUTORINFO(6),
		ENROLL_PAYMENTINFO(7),
		ENROLL_SIGNATURE(8),
		ENROLL_PACKAGEOPTION(9),
		ENROLL_ENROLLER(10),
		ENROLL_BILLING_ADDRESSINFO(11);

		private int mValue;

		EnrollViewType(int value) {
			mValue = value;
		}
		
		/**
		 * Codes 0 to 11 map one to one; any other code, e.g. 12, gives ENROLL_TYPE.
		 */
		public static EnrollViewType of(int ordinalValue) {
			EnrollViewType eResult = ENROLL_TYPE;
			switch (ordinalValue) {
			case 1:
				eResult = ENROLL_PACKAGELIST;
				break;
			case 2:
				eResult = ENROLL_PACKAGEDETAIL;
				break;
			case 3:
				eResult = ENROLL_LICENSE;
				break;
			case 4:
				eResult = ENROLL_CONTACTINFO;
				break;
			case 5:
				eResult = ENROLL_ADDRESSINFO;
				break;
			case 6:
				eResult = ENROLL_DISTRIBUTORINFO;
				break;
			case 7:
				eResult = ENROLL_PAYMENTINFO;
				break;
			case 8:
				eResult = ENROLL_SIGNATURE;
				break;
			case 9:
				eResult = ENROLL_PACKAGEOPTION;
				break;
			case 10:
				eResult = ENROLL_ENROLLER;
				break;
			case 11:
				eResult = ENROLL_BILLING_ADDRESSINFO;
				break;
			default:
				eResult = ENROLL_TYPE;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
		
		/**
		 * Returns the literal constant name for each code, the same text that name() gives.
		 * fromString accepts exactly these twelve strings, so fromString(c, x.toString(c)) returns
		 * x for every constant.
		 */
		public String toString(Context context) {
			String strRoleType = "";
			switch (mValue) {
			case 1:
				strRoleType = "ENROLL_PACKAGELIST";
				break;
			case 2:
				strRoleType = "ENROLL_PACKAGEDETAIL";
				break;
			case 3:
				strRoleType = "ENROLL_LICENSE";
				break;
			case 4:
				strRoleType = "ENROLL_CONTACTINFO";
				break;
			case 5:
				strRoleType = "ENROLL_ADDRESSINFO";
				break;
			case 6:
				strRoleType = "ENROLL_DISTRIBUTORINFO";
				break;
			case 7:
				strRoleType = "ENROLL_PAYMENTINFO";
				break;
			case 8:
				strRoleType = "ENROLL_SIGNATURE";
				break;
			case 9:
				strRoleType = "ENROLL_PACKAGEOPTION";
				break;
			case 10:
				strRoleType = "ENROLL_ENROLLER";
				break;
			case 11:
				strRoleType = "ENROLL_BILLING_ADDRESSINFO";
				break;
			default:
				strRoleType = "ENROLL_TYPE";
				break;
			}
			return strRoleType;
		}
		
		/**
		 * Matching ignores case, so the lower-case form of a name also matches. Unmatched text
		 * gives ENROLL_TYPE, the same constant that of(int) gives for unknown codes.
		 */
		public static EnrollViewType fromString(Context context, String string) {
			EnrollViewType eResult = ENROLL_TYPE;
			if (string.equalsIgnoreCase("ENROLL_TYPE")) 
				eResult = ENROLL_TYPE;
			else if (string.equalsIgnoreCase("ENROLL_PACKAGELIST"))
				eResult = ENROLL_PACKAGELIST;
			else if (string.equalsIgnoreCase("ENROLL_PACKAGEDETAIL"))
				eResult = ENROLL_PACKAGEDETAIL;
			else if (string.equalsIgnoreCase("ENROLL_LICENSE"))
				eResult = ENROLL_LICENSE;
			else if (string.equalsIgnoreCase("ENROLL_CONTACTINFO"))
				eResult = ENROLL_CONTACTINFO;
			else if (string.equalsIgnoreCase("ENROLL_ADDRESSINFO"))
				eResult = ENROLL_ADDRESSINFO;
			else if (string.equalsIgnoreCase("ENROLL_DISTRIBUTORINFO"))
				eResult = ENROLL_DISTRIBUTORINFO;
			else if (string.equalsIgnoreCase("ENROLL_PAYMENTINFO"))
				eResult = ENROLL_PAYMENTINFO;
			else if (string.equalsIgnoreCase("ENROLL_SIGNATURE"))
				eResult = ENROLL_SIGNATURE;
			else if (string.equalsIgnoreCase("ENROLL_PACKAGEOPTION"))
				eResult = ENROLL_PACKAGEOPTION;
			else if (string.equalsIgnoreCase("ENROLL_ENROLLER"))
				eResult = ENROLL_ENROLLER;
			else if (string.equalsIgnoreCase("ENROLL_BILLING_ADDRESSINFO"))
				eResult = ENROLL_BILLING_ADDRESSINFO;
			return eResult;
		}
	}
	
	public static enum UpgradeType {
		UPGRADE_TYPE_INSTALL(0),    // first install
		UPGRADE_TYPE_UPGRADE(1);    // upgrade
		
		private int mValue;

		UpgradeType(int value) {
			mValue = value;
		}
		
		/**
		 * Only code 1 gives UPGRADE_TYPE_UPGRADE; every other code gives UPGRADE_TYPE_INSTALL.
		 */
		public static UpgradeType of(int ordinalValue) {
			UpgradeType eResult = UPGRADE_TYPE_INSTALL;
			switch (ordinalValue) {
			case 1:
				eResult = UPGRADE_TYPE_UPGRADE;
				break;
			default:
				eResult = UPGRADE_TYPE_INSTALL;
				break;
			}
			return eResult;
		}
		
		public int getValue() {
			return mValue;
		}
	}
	
	public static enum ProgressViewType {
		PROGRESS_NONE(0),
		PROGRESS_UNKNOWN(1),
        PROGRESS_RETRY1(2),
        PROGRESS_RETRY2(3);
		
		private int mValue;
        
		ProgressViewType(int value) {
			mValue = value;
		}
		
		/**
		 * Codes 1 to 3 map one to one; any other code gives PROGRESS_NONE.
		 */
		public static ProgressViewType of(int ordinalValue) {
			ProgressViewType eResult = PROGRESS_NONE;
			switch (ordinalValue) {
			case 1:
				eResult = PROGRESS_UNKNOWN;
				break;
            case 2:
                eResult = PROGRESS_RETRY1;
				break;
            case 3:
                eResult = PROGRESS_RETRY2;
                break;
			default:
				eResult = PROGRESS_NONE;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
	}
	
	public static enum SendType {
		MEMBER(0),
		VIDEO(1),
		EVENT(2);

		private int mValue;

		SendType(int value) {
			mValue = value;
		}
		/**
		 * Codes 1 and 2 give VIDEO and EVENT; any other code gives MEMBER.
		 */
		public static SendType of(int ordinalValue) {
			SendType eResult = MEMBER;
			switch (ordinalValue) {
			case 1:
				eResult = VIDEO;
				break;
			case 2:
				eResult = EVENT;
				break;
			default:
				eResult = MEMBER;
				break;
			}
			return eResult;
		}
		
		public int getValue() {
			return mValue;
		}
		
		/**
		 * Returns the constant name for each code, which fromString accepts, so the pair
		 * round-trips for all three constants.
		 */
		public String toString(Context context) {
			String strSendType = "";
			switch (mValue) {
			case 1:
				strSendType = "VIDEO";
				break;
			case 2:
				strSendType = "EVENT";
				break;
			default:
				strSendType = "MEMBER";
				break;
			}
			return strSendType;
		}
		
		/**
		 * Unmatched text gives MEMBER, the same fallback as of(int).
		 */
		public static SendType fromString(Context context, String string) {
			SendType eResult = MEMBER;
			if (string.equalsIgnoreCase("MEMBER")) 
				eResult = MEMBER;
			else if (string.equalsIgnoreCase("VIDEO"))
				eResult = VIDEO;
			else if (string.equalsIgnoreCase("EVENT"))
				eResult = EVENT;
			return eResult;
		}
	}
	
	public static enum AnimationDirectionType {
		NO_ANIMATION(0),
		IN_FROM_RIGHT(1),
		IN_FROM_LEFT(2);
		
		private int mValue;

		AnimationDirectionType(int value) {
			mValue = value;
		}
		/**
		 * Codes 1 and 2 give the two directions; any other code gives NO_ANIMATION.
		 */
		public static AnimationDirectionType of(int ordinalValue) {
			AnimationDirectionType eResult = NO_ANIMATION;
			switch (ordinalValue) {
			case 1:
				eResult = IN_FROM_RIGHT;
				break;
			case 2:
				eResult = IN_FROM_LEFT;
				break;
			default:
				eResult = NO_ANIMATION;
				break;
			}
			return eResult;
		}
		
		public int getValue() {
			return mValue;
		}
		
		/**
		 * Returns the constant name, matching the strings fromString tests, so converting to text
		 * and back returns the same constant.
		 */
		public String toString(Context context) {
			String strAnimationDirectionType = "";
			switch (mValue) {
			case 1:
				strAnimationDirectionType = "IN_FROM_RIGHT";
				break;
			case 2:
				strAnimationDirectionType = "IN_FROM_LEFT";
				break;
			default:
				strAnimationDirectionType = "NO_ANIMATION";
				break;
			}
			return strAnimationDirectionType;
		}
		
		/**
		 * Case is ignored, and any other text gives NO_ANIMATION.
		 */
		public static AnimationDirectionType fromString(Context context, String string) {
			AnimationDirectionType eResult = NO_ANIMATION;
			if (string.equalsIgnoreCase("NO_ANIMATION")) 
				eResult = NO_ANIMATION;
			else if (string.equalsIgnoreCase("IN_FROM_RIGHT"))
				eResult = IN_FROM_RIGHT;
			else if (string.equalsIgnoreCase("IN_FROM_LEFT"))
				eResult = IN_FROM_LEFT;
			return eResult;
		}
	}
	
	/**
	 * ENROLL_TYPE here has code 1 while EnrollViewType.ENROLL_TYPE has code 0. The two are
	 * different enums with separate codes.
	 */
	public static enum WebViewType {
        NO_TYPE(0),
		ENROLL_TYPE(1),
		SHOP_TYPE(2),
		SPECIAL_OFFER_TYPE(3),
		FREE_SAMPLE_TYPE(4),
		CONTACT_TYPE(5);

		private int mValue;

		WebViewType(int value) {
			mValue = value;
		}
		
		/**
		 * Codes 1 to 5 map one to one; any other code gives NO_TYPE.
		 */
		public static WebViewType of(int ordinalValue) {
			WebViewType eResult = NO_TYPE;
			switch (ordinalValue) {
			case 1:
				eResult = ENROLL_TYPE;
				break;
			case 2:
				eResult = SHOP_TYPE;
				break;
			case 3:
				eResult = SPECIAL_OFFER_TYPE;
				break;
			case 4:
				eResult = FREE_SAMPLE_TYPE;
				break;
			case 5:
				eResult = CONTACT_TYPE;
				break;
			default:
				eResult = NO_TYPE;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
	}

	public static enum SpecialOfferType {

		VIEW_NORMAL,
		VIEW_SPECIAL_OFFER,
        VIEW_SPECIAL_OFFER_PENDING
	}

    public static enum YouTubePlayerType {
        YOUTUBE_PLAYER_API(0),
        YOUTUBE_PLAYER_EXT_APP(1),
        YOUTUBE_PLAYER_EXT_HTML(2),
        YOUTUBE_PLAYER_INT_HTML(3);

        private int mValue;

        YouTubePlayerType(int value) {
            mValue = value;
        }

        /**
         * Codes 1 to 3 map one to one; any other code gives YOUTUBE_PLAYER_API.
         */
        public static YouTubePlayerType of(int ordinalValue) {
            YouTubePlayerType eResult = YOUTUBE_PLAYER_API;
            switch (ordinalValue) {
                case 1:
                    eResult = YOUTUBE_PLAYER_EXT_APP;
                    break;
                case 2:
                    eResult = YOUTUBE_PLAYER_EXT_HTML;
                    break;
                case 3:
                    eResult = YOUTUBE_PLAYER_INT_HTML;
                    break;
                default:
                    eResult = YOUTUBE_PLAYER_API;
                    break;
            }
            return eResult;
        }

        /**
         * Maps the letters Y, B and W to their player types. A and any other text give
         * YOUTUBE_PLAYER_API. The string switch is case-sensitive, unlike the fromString methods
         * above, so lower-case y gives YOUTUBE_PLAYER_API. A null argument throws
         * NullPointerException.
         */
        public static YouTubePlayerType of(String strVideoPlayer) {
            YouTubePlayerType eResult = YOUTUBE_PLAYER_API;
            switch (strVideoPlayer) {
                case "Y":
                    eResult = YOUTUBE_PLAYER_EXT_APP;
                    break;
                case "B":
                    eResult = YOUTUBE_PLAYER_EXT_HTML;
                    break;
                case "W":
                    eResult = YOUTUBE_PLAYER_INT_HTML;
                    break;
                case "A":
                default:
                    eResult = YOUTUBE_PLAYER_API;
                    break;
            }
            return eResult;
        }

        /**
         * Inverse of of(String): every constant maps to a letter that of(String) maps back to it,
         * e.g. YOUTUBE_PLAYER_INT_HTML (code 3) gives W, and of("W") returns
         * YOUTUBE_PLAYER_INT_HTML. Every branch overwrites the initial A.
         */
        public String getString() {
            String strResult = "A";
            switch (mValue) {
                case 1:
                    strResult = "Y";
                    break;
                case 2:
                    strResult = "B";
                    break;
                case 3:
                    strResult = "W";
                    break;
                default:
                    strResult = "A";
                    break;
            }
            return strResult;
        }


        public int getValue() {
            return mValue;
        }
    }

	public static enum ShareViewType {
		SHARE_NAME_VIEW(0),
		SHARE_TEMPLATE_LIST_VIEW(1),
		SHARE_SEND_BY_VIEW(2),
        SHARE_REMINDER_VIEW(3),
        SHARE_TEMPLATE_PREVIEW_VIEW(4),
        SHARE_TEMPLATE_PREVIEW_EDIT(5);

		private int mValue;

		ShareViewType(int value) {
			mValue = value;
		}
		/**
		 * Codes 1 to 5 map one to one; any other code gives SHARE_NAME_VIEW, the code-0 constant.
		 */
		public static ShareViewType of(int ordinalValue) {
			ShareViewType eResult = SHARE_NAME_VIEW;
			switch (ordinalValue) {
			case 1:
				eResult = SHARE_TEMPLATE_LIST_VIEW;
				break;
			case 2:
				eResult = SHARE_SEND_BY_VIEW;
				break;
            case 3:
                eResult = SHARE_REMINDER_VIEW;
                break;
            case 4:
                eResult = SHARE_TEMPLATE_PREVIEW_VIEW;
                break;
            case 5:
                eResult = SHARE_TEMPLATE_PREVIEW_EDIT;
                break;
			default:
				eResult = SHARE_NAME_VIEW;
				break;
			}
			return eResult;
		}

		public int getValue() {
			return mValue;
		}
	}
}
