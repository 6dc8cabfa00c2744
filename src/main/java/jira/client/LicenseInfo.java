/*
 * JAXB bean for a licenseInfo XML element, bound through XmlAccessType.FIELD. Each annotated
 * private field maps straight to the element named on it, and the getters and setters play no part
 * in binding. The empty no-argument constructor lets JAXB create an instance before it fills the
 * fields.
 */
package jira.client;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "licenseInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class LicenseInfo {
  @XmlElement(name = "status")
  private String status;

  @XmlElement(name = "description")
  private String description;

  /**
   * Date fields use JAXB's default mapping of Date to XML date-time text.
   */
  @XmlElement(name = "expiration")
  private Date expiration;

  @XmlElement(name = "maintenanceExpiration")
  private Date maintenanceExpiration;

  /**
   * The primitive booleans and the long ts fall back to false and 0 when their element is absent
   * from the XML.
   */
  @XmlElement(name = "nearlyExpired")
  private boolean nearlyExpired;

  @XmlElement(name = "maintenanceNearlyExpired")
  private boolean maintenanceNearlyExpired;

  @XmlElement(name = "ts")
  private long ts;

  @XmlElement(name = "sign")
  private String sign;

  public LicenseInfo() {

  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Date getExpiration() {
    return expiration;
  }

  public void setExpiration(Date expiration) {
    this.expiration = expiration;
  }

  public Date getMaintenanceExpiration() {
    return maintenanceExpiration;
  }

  public void setMaintenanceExpiration(Date maintenanceExpiration) {
    this.maintenanceExpiration = maintenanceExpiration;
  }

  public boolean isNearlyExpired() {
    return nearlyExpired;
  }

  public void setNearlyExpired(boolean nearlyExpired) {
    this.nearlyExpired = nearlyExpired;
  }

  public boolean isMaintenanceNearlyExpired() {
    return maintenanceNearlyExpired;
  }

  public void setMaintenanceNearlyExpired(boolean maintenanceNearlyExpired) {
    this.maintenanceNearlyExpired = maintenanceNearlyExpired;
  }

  public long getTs() {
    return ts;
  }

  public void setTs(long ts) {
    this.ts = ts;
  }

  public String getSign() {
    return sign;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }
}
