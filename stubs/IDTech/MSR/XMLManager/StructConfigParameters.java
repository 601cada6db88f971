package IDTech.MSR.XMLManager;

/**
 * Stand-in for the IDTech UniMag SDK (no registry serves it): the audio settings profile that
 * auto-configuration finds for a phone model.
 */
public class StructConfigParameters {
}
