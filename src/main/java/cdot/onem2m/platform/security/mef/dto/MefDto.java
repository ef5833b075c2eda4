/*
 * Empty class with no fields or methods; it carries no data.
 */
package cdot.onem2m.platform.security.mef.dto;

public class MefDto {
}
