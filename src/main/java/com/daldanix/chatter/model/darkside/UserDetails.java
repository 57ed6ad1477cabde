/*
 * Holds a user profile as read from JSON and maps it onto three shared models: UserDetails for
 * profile display, LoginData for the signed-in user and User for address-book entries. The first
 * two conversions fill name, job title, location, counts and thumbnails in the same way, and
 * LoginData also carries this user's id. The address-book form keeps only the id, names, title,
 * city and a picture URL. extractThumbnails is the shared helper that turns photo URLs into a
 * size-keyed map, and the static merge combines the categories of two LoginData objects.
 */
package com.daldanix.chatter.model.darkside;

import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.Thumbnail;
import com.daldanix.beem.model.darkside.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * JSON properties with no matching setter here are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetails {
    
    private String aboutMe;
    
    private String additionalLabel;
    
    /**
     * Only the city and street are read by the conversions, and no location is set unless the city
     * is present.
     */
    private Address address;
    
    /**
     * Only its commentCount is used by the conversions, where it becomes comment_count.
     */
    private ChatterActivity chatterActivity;
    
    private String companyName;
    
    /**
     * Held as a Long but narrowed to int when copied into the shared models.
     */
    private Long followersCount;
    
    private FollowingCounts followingCounts;
    
    private Long groupCount;

    /**
     * Starts as true, so a user read from JSON without this property still reports active; only an
     * explicit value, including null, replaces it.
     */
    private Boolean isActive = true;
    
    private Boolean isInThisCommunity;
    
    private String firstName;
    
    private String lastName;
    
    /**
     * Kept separately from firstName and lastName; no conversion method reads it, only toString
     * does.
     */
    private String name;
    
    private String username;
    
    private String email;
    
    /**
     * Becomes chatter_user_id in toLoginData and user_id in toAddressBookUser; toCommonModel does
     * not carry it.
     */
    private String id;
    
    private String managerId;
    
    private String managerName;
    
    private Motif motif;
    
    private Refference mySubscription;
    
    private String[] phoneNumbers;
    
    /**
     * Source of every thumbnail URL and of the address-book picture; a null photo gives an empty
     * thumbnail map and no picture.
     */
    private Photo photo;
    
    private String recordViewUrl;
    
    private String thanksReceived;
    
    /**
     * Mapped to job_title by every conversion method.
     */
    private String title;
    
    private String type;
    
    private String url;
    
    private String userType;
    
	/**
     * @return the aboutMe
     */
    public String getAboutMe() {
        return aboutMe;
    }
    
    /**
     * @param aboutMe the aboutMe to set
     */
    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }
    
    /**
     * @return the additionalLabel
     */
    public String getAdditionalLabel() {
        return additionalLabel;
    }
    
    /**
     * @param additionalLabel the additionalLabel to set
     */
    public void setAdditionalLabel(String additionalLabel) {
        this.additionalLabel = additionalLabel;
    }
    
    /**
     * @return the companyName
     */
    public String getCompanyName() {
        return companyName;
    }
    
    /**
     * @param companyName the companyName to set
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    
    /**
     * @return the followersCount
     */
    public Long getFollowersCount() {
        return followersCount;
    }
    
    /**
     * @param followersCount the followersCount to set
     */
    public void setFollowersCount(Long followersCount) {
        this.followersCount = followersCount;
    }
    
    /**
     * @return the groupCount
     */
    public Long getGroupCount() {
        return groupCount;
    }
    
    /**
     * @param groupCount the groupCount to set
     */
    public void setGroupCount(Long groupCount) {
        this.groupCount = groupCount;
    }
    
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }
    
    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * @return the isActive
     */
    public Boolean getIsActive() {
        return isActive;
    }
    
    /**
     * @param isActive the isActive to set
     */
    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }
    
    /**
     * @return the isInThisCommunity
     */
    public Boolean getIsInThisCommunity() {
        return isInThisCommunity;
    }
    
    /**
     * @param isInThisCommunity the isInThisCommunity to set
     */
    public void setIsInThisCommunity(Boolean isInThisCommunity) {
        this.isInThisCommunity = isInThisCommunity;
    }
    
    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }
    
    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    
    /**
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }
    
    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }
    
    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }
    
    /**
     * @return the managerId
     */
    public String getManagerId() {
        return managerId;
    }
    
    /**
     * @param managerId the managerId to set
     */
    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }
    
    /**
     * @return the managerName
     */
    public String getManagerName() {
        return managerName;
    }
    
    /**
     * @param managerName the managerName to set
     */
    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }
    
    /**
     * @return the mySubscription
     */
    public Refference getMySubscription() {
        return mySubscription;
    }
    
    /**
     * @param mySubscription the mySubscription to set
     */
    public void setMySubscription(Refference mySubscription) {
        this.mySubscription = mySubscription;
    }
    
    /**
     * @return the phoneNumbers
     */
    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }
    
    /**
     * @param phoneNumbers the phoneNumbers to set
     */
    public void setPhoneNumbers(String[] phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
    
    /**
     * @return the recordViewUrl
     */
    public String getRecordViewUrl() {
        return recordViewUrl;
    }
    
    /**
     * @param recordViewUrl the recordViewUrl to set
     */
    public void setRecordViewUrl(String recordViewUrl) {
        this.recordViewUrl = recordViewUrl;
    }
    
    /**
     * @return the thanksReceived
     */
    public String getThanksReceived() {
        return thanksReceived;
    }
    
    /**
     * @param thanksReceived the thanksReceived to set
     */
    public void setThanksReceived(String thanksReceived) {
        this.thanksReceived = thanksReceived;
    }
    
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }
    
    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }
    
    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * @return the userType
     */
    public String getUserType() {
        return userType;
    }
    
    /**
     * @param userType the userType to set
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }
    
    /**
     * @return the address
     */
    public Address getAddress() {
        return address;
    }
    
    /**
     * @param address the address to set
     */
    public void setAddress(Address address) {
        this.address = address;
    }
    
    /**
     * @return the chatterActivity
     */
    public ChatterActivity getChatterActivity() {
        return chatterActivity;
    }
    
    /**
     * @param chatterActivity the chatterActivity to set
     */
    public void setChatterActivity(ChatterActivity chatterActivity) {
        this.chatterActivity = chatterActivity;
    }
    
    /**
     * @return the followingCounts
     */
    public FollowingCounts getFollowingCounts() {
        return followingCounts;
    }
    
    /**
     * @param followingCounts the followingCounts to set
     */
    public void setFollowingCounts(FollowingCounts followingCounts) {
        this.followingCounts = followingCounts;
    }
    
    /**
     * @return the motif
     */
    public Motif getMotif() {
        return motif;
    }
    
    /**
     * @param motif the motif to set
     */
    public void setMotif(Motif motif) {
        this.motif = motif;
    }
    
    /**
     * @return the photo
     */
    public Photo getPhoto() {
        return photo;
    }
    
    /**
     * @param photo the photo to set
     */
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }
    
    /**
     * Builds the shared profile model. Sentiment ratings and points are always 0, because no field
     * here supplies them. Comment and follower counts are copied only when present.
     */
    public com.daldanix.beem.model.darkside.UserDetails toCommonModel() {
        com.daldanix.beem.model.darkside.UserDetails details = new com.daldanix.beem.model.darkside.UserDetails();
        details.setFirstname(this.firstName);
        details.setMiddlename("");
        details.setLastname(this.lastName); 
        details.setJob_title(this.title);
        
        // Location is "city, street" when both exist, just the city when the street is null, and
        // unset when the city is null: city "C" and street "S" give "C, S".
        if(this.address != null && this.address.getCity() != null) {
            details.setLocation(this.address.getCity() + 
            		(this.address.getStreet() != null ? ", " + this.address.getStreet() : "")
            );
        }
              
        details.setSentiment_rating(0);
        details.setPositive_sentiment(0);
        details.setNegative_sentiment(0);
        
        if(this.chatterActivity != null && this.chatterActivity.getCommentCount() != null) {
            // Long counts are narrowed with intValue, so a value outside int range keeps only its
            // low 32 bits.
            details.setComment_count(this.chatterActivity.getCommentCount().intValue());
        }
        
        if(followersCount != null) {
            details.setFollower_count(this.followersCount.intValue());
        }
        
        details.setPoints(0);
        details.setEmail(email);
        // Each call builds a new thumbnail map, so the result never shares a map with another
        // conversion's result.
        details.setThumbnails(this.extractThumbnails());
        return details;
    }
    
    
    /**
     * Mirrors toCommonModel, including the location rule, zeroed ratings and conditional counts,
     * but targets LoginData.
     */
    public LoginData toLoginData() {
        LoginData data = new LoginData();
        data.setFirstname(this.firstName);
        data.setLastname(this.lastName);        
        data.setJob_title(this.title);
        
        if(this.address != null && this.address.getCity() != null) {
            data.setLocation(this.address.getCity() + 
                    (this.address.getStreet() != null ? ", " + this.address.getStreet() : "")
            );
        }
              
        data.setSentiment_rating(0);
        data.setPositive_sentiment(0);
        data.setNegative_sentiment(0);
        
        if(this.chatterActivity != null && this.chatterActivity.getCommentCount() != null) {
            data.setComment_count(this.chatterActivity.getCommentCount().intValue());
        }
        
        if(followersCount != null) {
            data.setFollower_count(this.followersCount.intValue());
        }
        
        data.setPoints(0);
        data.setEmail(email);
        data.setThumbnails(this.extractThumbnails());
        // This id is the one value toLoginData adds over toCommonModel, while toLoginData does not
        // set a middle name.
        data.setChatter_user_id(this.id);
        return data;
    }
    
    /**
     * Maps the available photo URLs to size keys: the full email photo under "original", the small
     * one under "100x100" and the large one under "200x200". Each entry is added only when its URL
     * is non-null. A photo with only a small URL gives a one-entry map, and no photo gives an
     * empty but non-null map.
     */
    private Map<String, Thumbnail> extractThumbnails() {
        Map<String, Thumbnail> map = new HashMap<String, Thumbnail>();
        if(this.photo != null) {
            if(this.photo.getFullEmailPhotoUrl() != null) {
                Thumbnail t = new Thumbnail();
                t.setUrl(this.photo.getFullEmailPhotoUrl());
                map.put("original", t);
            }   
            if(this.photo.getSmallPhotoUrl() != null) {
                Thumbnail t = new Thumbnail();
                t.setUrl(this.photo.getSmallPhotoUrl());
                map.put("100x100", t);
            }
            if(this.photo.getLargePhotoUrl() != null) {
                Thumbnail t = new Thumbnail();
                t.setUrl(this.photo.getLargePhotoUrl());
                map.put("200x200", t);
            }
        }
        return map;
    }
    
    /**
     * Includes every field, and prints phone numbers with Arrays.toString so they show as a list
     * rather than an array reference.
     */
    @Override
    public String toString() {
        return "UserDetails [id=" + id + ", aboutMe=" + aboutMe + ", additionalLabel=" + additionalLabel
                + ", address=" + address + ", chatterActivity=" + chatterActivity + ", companyName=" + companyName
                + ", followersCount=" + followersCount + ", followingCounts=" + followingCounts + ", groupCount="
                + groupCount + ", isActive=" + isActive + ", isInThisCommunity=" + isInThisCommunity + ", firstName="
                + firstName + ", lastName=" + lastName + ", name=" + name + ", username=" + username + ", email="
                + email + ", managerId=" + managerId + ", managerName=" + managerName + ", motif=" + motif
                + ", mySubscription=" + mySubscription + ", phoneNumbers=" + Arrays.toString(phoneNumbers) + ", photo="
                + photo + ", recordViewUrl=" + recordViewUrl + ", thanksReceived=" + thanksReceived + ", title="
                + title + ", type=" + type + ", url=" + url + ", userType=" + userType + "]";
    }
    
    /**
     * Combines the category lists of two LoginData objects into the first. With a null second
     * argument the first is returned untouched. Otherwise the first is modified in place and
     * returned, and the second is only read, so the first must be non-null whenever the second is.
     */
    public static LoginData merge(LoginData loginData, LoginData loginData2) {
        if(loginData2==null)
            return loginData;
        Category[] c1 = loginData.getCurrentCategories();
        Category[] c2 = loginData2.getCurrentCategories();
        
        // Concatenation keeps duplicates: 2 categories plus 3 give an array of 5 even if some
        // match, with the first object's categories placed first before sorting.
        Category[] finalCats = new Category[c1.length+c2.length];
        System.arraycopy(c1, 0, finalCats, 0, c1.length);
        System.arraycopy(c2, 0, finalCats, c1.length, c2.length);
        // Arrays.sort on objects uses the elements' natural ordering and is stable, so equal
        // categories keep their relative order from the concatenation.
        Arrays.sort(finalCats);
        loginData.setCategories_array(finalCats);
        loginData.resetCats();
        return loginData;
    }
    
    /**
     * Builds the minimal address-book entry. Unlike the other conversions, its location is the
     * city alone without the street, and it carries no thumbnails or counts. The picture is the
     * full email photo URL when one exists.
     */
    public User toAddressBookUser(){
        User user = new User();
        user.setUser_id(id);
        user.setFirstname(firstName);
        user.setLastname(lastName);
        user.setJob_title(title);
        if(this.address != null && this.address.getCity() != null) {
            user.setLocation(this.address.getCity());
        }
        if (photo != null && photo.getFullEmailPhotoUrl() != null){
            user.setPic_url(photo.getFullEmailPhotoUrl());
        }
        return user;
    }
}
