package fr.elnobex.neoness.data.database.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * TrainingDao declares no queries, so this implementation only keeps the database it was built
 * for.
 */
@SuppressWarnings({"unchecked", "unused"})
public final class TrainingDao_Impl extends TrainingDao {
  private final RoomDatabase __db;

  public TrainingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
