/*
 * Jackson bean with three counts from a user's profile. All are boxed Longs, so a count missing
 * from the JSON stays null instead of 0.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * How many people and records a user follows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowingCounts {

    private Long people;

    private Long records;

    /**
     * Stored as sent, not summed from people and records. With people 3 and records 2, total is
     * whatever the JSON said, which need not be 5.
     */
    private Long total;

    /**
     * @return the people
     */
    public Long getPeople() {
        return this.people;
    }

    /**
     * @param people the people to set
     */
    public void setPeople(Long people) {
        this.people = people;
    }

    /**
     * @return the records
     */
    public Long getRecords() {
        return this.records;
    }

    /**
     * @param records the records to set
     */
    public void setRecords(Long records) {
        this.records = records;
    }

    /**
     * @return the total
     */
    public Long getTotal() {
        return this.total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(Long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "FollowingCounts [people=" + this.people + ", records=" + this.records
                + ", total=" + this.total + "]";
    }

}
