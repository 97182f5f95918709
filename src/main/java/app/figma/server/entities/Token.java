/*
 * Declares an ActiveObjects entity storing a name, a token string and an account id through getter
 * and setter pairs.
 */
package app.figma.server.entities;

public interface Token extends SerializableEntity{

    public String getName();
    public void setName(String name);

    public String getToken();
    public void setToken(String token);

    public String getAccountId();
    public void setAccountId(String accountId);

}
