/*
 * Empty class with no fields or methods of its own.
 */
package cdot.onem2m.platform.security.saef.dto;

public class SaefDto
{
}
