package br.com.evtetix.passenger.drivermachine;

/**
 * This is a trigger class for data binding.
 */
public class DataBindingTriggerClass {
}
