/*
 * Holds one card's settings as read back from the launcher's cache, with a getter for every field
 * and no setters, so values arrive only by Gson filling the fields reflectively. Value equality
 * and the hash cover all seventeen fields, so a config read again from identical JSON equals the
 * earlier one.
 */
package net.ixlalor.launcher.alitaclient.domain.model;

import java.util.Objects;

/**
 * One configurable card as the launcher caches it (JSON, read with Gson by field name): its id, its
 * style (1: banner with two text buttons, 2: banner only), and for the banner and each button the
 * target it opens, given as a uri, an intent action and/or a package and class.
 */
public class OnlineCardConfig {
    /**
     * Gson matches JSON keys to these field names, so renaming a field leaves it at its default (0
     * or null) when a cached card is read.
     */
    private long cardId;
    /**
     * Only 1 and 2 are described above; any other number in the JSON is kept as it is, since
     * nothing here checks the range.
     */
    private int cardStyle;
    private String positiveButtonText;
    /**
     * Each target group (uri, action, package, class) may be partly null; the getters return
     * whatever the JSON held, with no fallback from one to another.
     */
    private String positiveButtonUri;
    private String positiveButtonAction;
    private String positiveButtonPackage;
    private String positiveButtonClass;
    private String negativeButtonText;
    private String negativeButtonUri;
    private String negativeButtonAction;
    private String negativeButtonPackage;
    private String negativeButtonClass;
    private String bannerImageUrl;
    private String bannerUri;
    private String bannerAction;
    private String bannerPackage;
    private String bannerClass;

    public long getCardId() {
        return cardId;
    }

    public int getCardStyle() {
        return cardStyle;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getPositiveButtonUri() {
        return positiveButtonUri;
    }

    public String getPositiveButtonAction() {
        return positiveButtonAction;
    }

    public String getPositiveButtonPackage() {
        return positiveButtonPackage;
    }

    public String getPositiveButtonClass() {
        return positiveButtonClass;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public String getNegativeButtonUri() {
        return negativeButtonUri;
    }

    public String getNegativeButtonAction() {
        return negativeButtonAction;
    }

    public String getNegativeButtonPackage() {
        return negativeButtonPackage;
    }

    public String getNegativeButtonClass() {
        return negativeButtonClass;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getBannerUri() {
        return bannerUri;
    }

    public String getBannerAction() {
        return bannerAction;
    }

    public String getBannerPackage() {
        return bannerPackage;
    }

    public String getBannerClass() {
        return bannerClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null here and lets a subclass instance compare equal to a plain one.
        if (!(o instanceof OnlineCardConfig)) {
            return false;
        }
        OnlineCardConfig other = (OnlineCardConfig) o;
        // Strings compare through Objects.equals, so two nulls count as equal; a field added to
        // the class belongs both here and in hashCode, to keep the two in step.
        return cardId == other.cardId
                && cardStyle == other.cardStyle
                && Objects.equals(positiveButtonText, other.positiveButtonText)
                && Objects.equals(positiveButtonUri, other.positiveButtonUri)
                && Objects.equals(positiveButtonAction, other.positiveButtonAction)
                && Objects.equals(positiveButtonPackage, other.positiveButtonPackage)
                && Objects.equals(positiveButtonClass, other.positiveButtonClass)
                && Objects.equals(negativeButtonText, other.negativeButtonText)
                && Objects.equals(negativeButtonUri, other.negativeButtonUri)
                && Objects.equals(negativeButtonAction, other.negativeButtonAction)
                && Objects.equals(negativeButtonPackage, other.negativeButtonPackage)
                && Objects.equals(negativeButtonClass, other.negativeButtonClass)
                && Objects.equals(bannerImageUrl, other.bannerImageUrl)
                && Objects.equals(bannerUri, other.bannerUri)
                && Objects.equals(bannerAction, other.bannerAction)
                && Objects.equals(bannerPackage, other.bannerPackage)
                && Objects.equals(bannerClass, other.bannerClass);
    }

    @Override
    public int hashCode() {
        // Hashes the same seventeen fields in declaration order; Objects.hash boxes the long and
        // int and accepts nulls, so a config whose strings are all null still hashes.
        return Objects.hash(cardId, cardStyle, positiveButtonText, positiveButtonUri,
                positiveButtonAction, positiveButtonPackage, positiveButtonClass, negativeButtonText,
                negativeButtonUri, negativeButtonAction, negativeButtonPackage, negativeButtonClass,
                bannerImageUrl, bannerUri, bannerAction, bannerPackage, bannerClass);
    }
}
