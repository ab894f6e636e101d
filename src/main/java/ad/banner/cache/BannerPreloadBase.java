/*
 * Empty base class that BannerPreloader extends; it declares no members.
 */
package ad.banner.cache;

public class BannerPreloadBase {
}
