// Stand-in for Stripe's Card: the number, expiry and CVC the user typed, with the checks Stripe makes on them.
package com.stripe.android.model;

import java.util.Calendar;

/**
 * Holds only the number, expiry and CVC, unlike Stripe's Card, which also carries the cardholder's
 * name, billing address and brand, and has getters for them.
 */
public class Card {

    public static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
    public static final String[] PREFIXES_DISCOVER = {"60", "64", "65"};
    public static final String[] PREFIXES_JCB = {"35"};
    public static final String[] PREFIXES_DINERS_CLUB = {"300", "301", "302", "303", "304", "305", "309", "36", "38", "39"};
    public static final String[] PREFIXES_VISA = {"4"};
    public static final String[] PREFIXES_MASTERCARD = {"2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229",
            "223", "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720",
            "50", "51", "52", "53", "54", "55"};

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    /** Digits only, the length the brand uses, and a passing Luhn checksum. */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        int length = hasPrefix(PREFIXES_AMERICAN_EXPRESS) ? 15 : hasPrefix(PREFIXES_DINERS_CLUB) ? 14 : 16;
        if (number.length() != length) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A month from 1 to 12 of a year (two or four digits) that has not ended, up to this month. */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    /** Three digits, or four for American Express. */
    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) {
            return false;
        }
        return cvc.length() == 3 || (cvc.length() == 4 && hasPrefix(PREFIXES_AMERICAN_EXPRESS));
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? number : number.substring(number.length() - 4);
    }

    private boolean hasPrefix(String[] prefixes) {
        for (String prefix : prefixes) {
            if (number != null && number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
