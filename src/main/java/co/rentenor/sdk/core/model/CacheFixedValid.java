/*
 * Declares nothing beyond Entity; Weather uses it as its base class.
 */
package co.rentenor.sdk.core.model;

public class CacheFixedValid extends Entity{
}
