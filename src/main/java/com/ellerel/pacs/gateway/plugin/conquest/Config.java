/*
 * Holds the connection and encoding settings for one plugin instance as a mutable bean, filled
 * through the seven-argument constructor or through setters. validate checks the four required
 * fields in a fixed order. It logs and throws a ConquestPluginException for the first one that
 * fails isEmpty. Getters return fields as set, except that the modality aggregation flag falls
 * back to true when unset.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import static com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils.isEmpty;
import static java.util.Objects.requireNonNullElse;
import static org.slf4j.LoggerFactory.getLogger;

import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;

import org.slf4j.Logger;

public class Config {

  private static final Logger LOG = getLogger(Config.class);

  private String id;
  private String url;
  private String userName;
  private String password;
  private String encoding;
  private String encodingTo;
  /**
   * Not set by the seven-argument constructor, so it stays null until its setter runs.
   */
  private Boolean useModalityAggregation;
  private Boolean strictSearchIsEnabled;

  public Config() {
  }

  /**
   * Arguments are stored as given, without checks, so call validate afterwards to reject a missing
   * id, url, user name or password.
   */
  public Config(String id, String url, String userName, String password,
                String encoding, String encodingTo, Boolean strictSearchIsEnabled) {
    this.id = id;
    this.url = url;
    this.userName = userName;
    this.password = password;
    this.encoding = encoding;
    this.encodingTo = encodingTo;
    this.strictSearchIsEnabled = strictSearchIsEnabled;
  }

  /**
   * Stops at the first failure, so with both id and password empty the exception names only 'id';
   * encoding, encodingTo and both flags are never checked.
   */
  public void validate() {
    if (isEmpty(id)) {
      LOG.error("Invalid parameter 'id'");
      throw new ConquestPluginException("Missing plugin parameter 'id'");
    }
    if (isEmpty(url)) {
      LOG.error("Invalid parameter 'url'");
      throw new ConquestPluginException("Missing database connection address parameter 'url'");
    }
    if (isEmpty(userName)) {
      LOG.error("Invalid parameter 'username'");
      throw new ConquestPluginException("Missing database connection user name parameter 'username'");
    }
    if (isEmpty(password)) {
      LOG.error("Invalid parameter 'password'");
      throw new ConquestPluginException("Missing database connection user password parameter 'password'");
    }
  }

  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public String getEncodingTo() {
    return encodingTo;
  }

  public void setEncodingTo(String encodingTo) {
    this.encodingTo = encodingTo;
  }

  /**
   * Returns Boolean.TRUE when the field is null, so callers never get null from this getter.
   */
  public Boolean getUseModalityAggregation() {
    return requireNonNullElse(useModalityAggregation, Boolean.TRUE);
  }

  public void setUseModalityAggregation(Boolean useModalityAggregation) {
    this.useModalityAggregation = useModalityAggregation;
  }

  public Boolean getStrictSearchIsEnabled() {
    return strictSearchIsEnabled;
  }

  public void setStrictSearchIsEnabled(Boolean strictSearchIsEnabled) {
    this.strictSearchIsEnabled = strictSearchIsEnabled;
  }

  /**
   * The modality flag is printed from the raw field, so an unset flag shows as null although its
   * getter reports true.
   */
  @Override
  public String toString() {
    // the password itself is never printed, only whether one is set
    return "{" +
        "id='" + id + '\'' +
        ", url='" + url + '\'' +
        ", userName='" + userName + '\'' +
        ", password='" + !isEmpty(password) + '\'' +
        ", encoding='" + encoding + '\'' +
        ", encodingTo='" + encodingTo + '\'' +
        ", useModalityAggregation=" + useModalityAggregation +
        ", strictSearchIsEnabled=" + strictSearchIsEnabled +
        '}';
  }

}
