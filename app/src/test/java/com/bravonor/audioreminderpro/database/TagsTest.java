package com.bravonor.audioreminderpro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravonor.audioreminderpro.database.models.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Test
    public void tagsAreSavedFoundAndDeleted() {
        Tags work = Tags.findOrCreate("work");
        Tags.findOrCreate("home");

        assertEquals(work.getId(), Tags.findOrCreate("work").getId());
        assertEquals(2, Tags.getAll().size());
        assertEquals("home", Tags.getAll().get(0).tag);

        Tags.delete(work.getId());
        assertNull(Tags.getWithTagString("work"));
        assertEquals(1, Tags.getAll().size());
    }
}
