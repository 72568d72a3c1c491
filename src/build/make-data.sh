#!/bin/sh
# Writes src/main/assets/tad-places.appdb and tad-tz.appdb (README: "Data files").
# Places: npm packages, pinned; zone rules: this JDK's java.time; positions of zones: the tz database's zone1970.tab.
set -e
cd "$(dirname "$0")/../.."
dir=target/place-data
mkdir -p "$dir"
npm install --prefix "$dir" --no-save --no-audit --no-fund --no-package-lock \
  city-timezones@1.3.4 i18n-iso-countries@7.14.0 country-state-city@3.2.1
java src/build/PlaceData.java "$dir/node_modules" /usr/share/zoneinfo/zone1970.tab src/main/assets
