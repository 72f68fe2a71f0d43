package cn.com.torreren.model;

/**
 * Base of the app's own list rows (shopping lists and their items): the library row with a
 * generated ID and a timestamp.
 */
public class Entity extends co.rentenor.sdk.core.model.Entity {
}
