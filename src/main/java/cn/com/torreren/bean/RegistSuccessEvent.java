package cn.com.torreren.bean;

/**
 * Posted after a registration; carries no data.
 */
public class RegistSuccessEvent {
}
