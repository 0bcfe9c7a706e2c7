#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to MODULE_DIR/target/aar-files into target/aars/NAME/ and,
# with CLASSES_DIR, puts the classes of each (classes.jar and libs/*.jar) into that folder.
# Usage: unpack-aars.sh MODULE_DIR [CLASSES_DIR]
set -euo pipefail
out=$1/target
for f in "$out"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  d=$out/aars/$(basename "$f" .aar)
  [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
done
if [ -n "${2:-}" ]; then
  mkdir -p "$2"
  for j in "$out"/aars/*/classes.jar "$out"/aars/*/libs/*.jar; do
    [ -e "$j" ] || continue
    unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ] # 11: nothing but META-INF
  done
fi
exit 0
